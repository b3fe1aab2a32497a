/*
 * Shared holder for a Baidu location service that fans each fix out to registered callbacks and
 * stores the last fix. get creates one instance lazily, and the constructor attaches mListener
 * with the default client options. Each fix that is not a server error becomes a map for callers.
 * Its coordinates, radius, speed and address are also written as strings to the "BaiduLocSdkInfo"
 * preferences, and the map goes to every registered LocationCallback in order. getCurePoint reads
 * back those stored values. openLocation and closeLocation start and stop updates without clearing
 * registered callbacks.
 */
package com.dalvomex.hap.plugin.weex;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaiduLocation {

    static final String LOCAL = "BaiduLocSdkInfo";

    /**
     * Opened with MODE_MULTI_PROCESS and read back by getCurePoint.
     */
    private SharedPreferences mLocalInfo;//记录最后一次的位置

    /**
     * Maps each registered option "id" to its option map; it is only used to reject a second
     * listener with the same id.
     */
    private HashMap<String, Object> idMap;

    private LocationService locationService;


    /**
     * Callbacks in registration order, each added together with its idMap entry.
     */
    private ArrayList<LocationCallback> mCallbackList;

    public BaiduLocation(Context context) {
        mLocalInfo = context.getSharedPreferences(LOCAL, Context.MODE_MULTI_PROCESS);

        idMap = new HashMap<>();
        locationService = new LocationService(context);
        mCallbackList = new ArrayList<>();
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    }

    private static BaiduLocation baiduLocation = null;

    /**
     * Only the first call's context builds the instance; contexts passed later are ignored.
     */
    public static BaiduLocation get(Context context) {
        if (baiduLocation == null) {
            baiduLocation = new BaiduLocation(context);
        }
        return baiduLocation;
    }

    public void openLocation() {
        // closeLocation unregisters the listener, so it is registered again here.
        locationService.registerListener(mListener);
        locationService.start();
    }

    /**
     * The listener is detached before stopping, which is why openLocation registers it again.
     */
    public void closeLocation() {
        locationService.unregisterListener(mListener);
        locationService.stop();
    }

    /**
     * A listener whose id is already present is dropped, so the first registration wins until a
     * one-shot delivery frees that id.
     */
    public void addListener(Map option, LocationCallback listener) {
        String id = (String) option.get("id");
        if (idMap.get(id) == null) {
            idMap.put(id, option);
            mCallbackList.add(listener);
        }
    }

    public Map getCurePoint() {
        Map map = mLocalInfo.getAll();
        // Returns null until a fix has been stored; after one, the map holds the "last_" keys with
        // string values.
        if (map.size() == 0)return null;
        return map;
    }


    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 服务端网络定位失败时不回调
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                Map temp = new HashMap<>();
                temp.put("locType", location.getLocType());
                temp.put("locType_description", location.getLocTypeDescription());//当前定位类型
                temp.put("latitude", location.getLatitude());
                // The longitude key is spelled "lontitude", and callers must read it under that
                // name.
                temp.put("lontitude", location.getLongitude());
                temp.put("radius", location.getRadius());
                temp.put("address", location.getLocationDescribe());
                // Only GPS fixes report their speed to callbacks; other types report 0, while
                // last_speed below stores the raw speed for every type.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    temp.put("speed", location.getSpeed());//单位：公里每小时
                } else {
                    temp.put("speed", 0);//单位：公里每小时
                }

                SharedPreferences.Editor localEditor = mLocalInfo.edit();

                localEditor.putString("last_lat", String.valueOf(location.getLatitude()));
                localEditor.putString("last_log", String.valueOf(location.getLongitude()));
                localEditor.putString("last_radius", String.valueOf(location.getRadius()));
                localEditor.putString("last_speed", String.valueOf(location.getSpeed()));
                localEditor.putString("last_address", location.getLocationDescribe());
                // commit writes synchronously, so the stored fix is in place before any callback
                // runs.
                localEditor.commit();

                innerLocCallback(temp);
            }
        }
    };

    /**
     * 内部位置回调
     */
    private void innerLocCallback(Map param) {
        // The iterator allows one-shot callbacks to be removed during the loop. Each callback
        // still receives this fix before it is removed, and its id is freed for a new listener.
        Iterator<LocationCallback> iterator = mCallbackList.iterator();
        while (iterator.hasNext()) {
            LocationCallback listener = iterator.next();
            listener.onLocation(param);
            if (listener.isTempCall()) {
                iterator.remove();
                idMap.remove(listener.options.get("id"));
            }
        }
    }

}
