/*
 * Exposes the shared BaiduLocation to Weex scripts as the module "baiduLocation". openLocation
 * starts updates only when checkSetting finds a provider or network, and it reports status "1"
 * when it refuses or "0" when it starts. getCurrentLocation returns the stored last fix, or
 * registers a one-shot callback when none is stored. registOnchange adds a persistent listener
 * keyed by id. closeLocation and destroy stop updates on the shared instance.
 */
package com.dalvomex.hap.plugin.weex;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

@WeexModule(name = "baiduLocation")
public class WXBaiduLocationModule extends WXSDKEngine.DestroyableModule {
    @JSMethod
    public void openLocation(JSCallback callback) {
        BaiduLocation bdl = BaiduLocation.get(mWXSDKInstance.getContext());

        Map data = new HashMap();
        if (!checkSetting()) {
            data.put("status", "1");
            callback.invoke(data);
        } else {
            bdl.openLocation();
            data.put("status", "0");
            callback.invoke(data);
        }
    }

    /**
     * Returns true when the GPS or network provider is enabled or an active network exists. For
     * example, with both providers off and Wi-Fi connected, the result is true. Any exception
     * gives false.
     */
    private boolean checkSetting() {
        boolean flag = false;
        try {
            Context context = mWXSDKInstance.getContext();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNwInfo = cm.getActiveNetworkInfo();
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isConnected = false;
            boolean isWifi = false;
            if (activeNwInfo != null) {
                isConnected = activeNwInfo.getState() == NetworkInfo.State.CONNECTED;
                isWifi = activeNwInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
            // isWifi counts even if the active Wi-Fi network is not in the connected state.
            flag = gps || network || isConnected || isWifi;
        } catch (Exception e) {
            Log.e("checkSetting", e.getMessage());
        }
        return flag;
    }

    @JSMethod
    public void getCurrentLocation(JSCallback callback) {
        BaiduLocation bdl = BaiduLocation.get(mWXSDKInstance.getContext());
        // The stored map uses "last_" keys with string values, so scripts receive a different
        // shape here than from a live fix.
        Map map = bdl.getCurePoint();
        if (map == null) {
            Map options = new HashMap();
            // The id is empty and usefulFlag is 1, so the callback fires once. While it waits,
            // idMap holds "", and a second call is dropped by addListener.
            options.put("id", "");
            options.put("usefulFlag", 1);
            // This only registers a callback; it fires only once updates have been started through
            // openLocation.
            registListener(options, callback, true);
        } else {
            callback.invoke(map);
        }
    }

    @JSMethod
    public void registOnchange(Map options, JSCallback callback) {
        registListener(options, callback, false);
    }

    private void registListener(Map options, JSCallback callback, boolean mustId) {
        BaiduLocation bdl = BaiduLocation.get(mWXSDKInstance.getContext());
        // The id is read before merging; defaults hold no id.
        String id = (String) options.get("id");

        {//处理默认的option
            Map defaultOption = new HashMap();
            defaultOption.put("maxSpeed", 0);
            defaultOption.put("minSpeed", 0);
            defaultOption.put("maxRadius", 0);
            defaultOption.put("minRadius", 0);
            defaultOption.put("usefulFlag", 0);
            // Caller values override the defaults: for example, {id:"a", usefulFlag:1} yields zero
            // speed and radius bounds with usefulFlag 1.
            defaultOption.putAll(options);
            options = defaultOption;
        }
        // The condition groups as mustId OR (non-null, non-empty id). Without an id,
        // registOnchange registers nothing and gives no error.
        if (mustId || id != null && !"".equals(id)) {
            bdl.addListener(options, new LocationCallback(options, callback));
        }
    }

    @JSMethod
    public void closeLocation() {
        BaiduLocation bdl = BaiduLocation.get(mWXSDKInstance.getContext());
        bdl.closeLocation();
    }

    /**
     * Stops the shared service for every module instance; registered callbacks remain in
     * BaiduLocation.
     */
    @Override
    public void destroy() {
        closeLocation();
    }
}
