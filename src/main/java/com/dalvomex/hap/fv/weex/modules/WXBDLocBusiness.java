/*
 * Lets a page start and stop periodic position reporting. start registers a TimerLocTask with
 * BDLoc. On each fix the task POSTs the longitude and latitude to the pub-base_m service through
 * NetKit. The task id is kept so that stop, or a later start, can remove the task.
 */
package com.dalvomex.hap.fv.weex.modules;

import android.support.annotation.NonNull;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.plugin.android.bdLoc.BDLoc;
import com.dalvomex.hap.plugin.android.bdLoc.TimerLocTask;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Reports the user's position to the server every period through BDLoc, until stop or logout
 * (SettingActivity then cleans BDLoc's tasks and deletes the positions).
 */
public class WXBDLocBusiness extends WXModule {

    private static final String TAG = WXBDLocBusiness.class.getName();
    /**
     * Because this field is static, it is shared by every instance of this module. As a result,
     * the app has at most one reporting task, whichever page started it.
     */
    private static String taskId;

    /**
     * The Retrofit endpoint for position reports; its path is relative to the pub-base_m base URL.
     */
    interface PositionInterface {
        //上报定位
        @POST("m/pub-base_m/PUB_USER_POSITION_M/savePosition_allowAccess.json")
        Call<ResultData<Object>> savePosition(@Body Map<String, Object> position);
    }

    /**
     * 开始定位上报
     * @param period 时间间隔（毫秒）
     */
    @JSMethod
    public void start(int period) {
        // Stopping first makes a second start replace the running task instead of adding another
        // one.
        stop();
        TimerLocTask task = new TimerLocTask() {
            @Override
            public void callBack(String id, BDLocation location) {
                // The request body is a JSON map with exactly two keys, longitude and latitude,
                // taken from the fix.
                Map<String, Object> position = new HashMap<>();
                position.put("longitude", location.getLongitude());
                position.put("latitude", location.getLatitude());
                try {
                    // The service interface is created on every fix, using the URL AppData returns
                    // at that moment for pub-base_m.
                    PositionInterface positionInterface = NetKit.getInstance().createInterface(
                            AppData.getInstance().getUrl("pub-base_m"), PositionInterface.class);
                    NetKit.getInstance().action(positionInterface.savePosition(position), new NetKitCallBack<Object>() {
                        @Override
                        public void success(Object data) {
                        }

                        @Override
                        public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                            // Server warnings and transport errors are only logged; a failed
                            // report is not retried.
                            Log.e(TAG, message);
                        }

                        @Override
                        public void error(Throwable t) {
                            Log.e(TAG, String.valueOf(t));
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request is logged here instead
                    // of propagating out of BDLoc's location listener.
                    Log.e(TAG, String.valueOf(e));
                }
            }
        };
        // The period is in milliseconds and becomes the task's scan span in BDLoc.
        task.setPeriod(period);
        taskId = BDLoc.getInstance().addTask(mWXSDKInstance.getContext(), task);
    }

    /**
     * 停止定位上报
     */
    @JSMethod
    public void stop() {
        // Calling stop with no running task does nothing, so it is safe to call repeatedly.
        if (taskId != null) {
            BDLoc.getInstance().removeTask(taskId);
            taskId = null;
        }
    }
}
