/*
 * Bridges the shared BDLoc location singleton to Weex JS. addTimerLocTask registers a periodic
 * task that pushes position maps to a kept-alive callback and returns the task id. Tasks are
 * removed one at a time by that id or all together, and the last stored fix can be read once.
 */
package com.dalvomex.hap.plugin.weex.bdLoc;

import com.baidu.location.BDLocation;
import com.dalvomex.hap.plugin.android.bdLoc.BDLoc;
import com.dalvomex.hap.plugin.android.bdLoc.TimerLocTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class BDLocModule extends WXModule{

    /**
     * 增加间隔时长型定位任务
     * @param period 时间间隔
     * @param idCallback id回调
     * @param callback 定位回调
     */
    @JSMethod
    public void addTimerLocTask(int period,final JSCallback idCallback, final JSCallback callback) {
        // Each fix is reduced to longitude, latitude, radius and speed. invokeAndKeepAlive lets
        // the same JS callback fire on every period instead of only the first.
        TimerLocTask task = new TimerLocTask() {
            @Override
            public void callBack(String id, BDLocation location) {
                Map<String, Object> data = new HashMap<>();
                data.put("longitude", location.getLongitude());
                data.put("latitude", location.getLatitude());
                data.put("radius", location.getRadius());
                data.put("speed", location.getSpeed());
                callback.invokeAndKeepAlive(data);
            }
        };
        task.setPeriod(period);
        // The returned id is the handle removeTimerLocTask expects; it is sent once through
        // idCallback, separately from the location callback.
        String id = BDLoc.getInstance().addTask(mWXSDKInstance.getContext(), task);
        idCallback.invoke(id);
    }

    /**
     * 移除任务
     * @param id
     */
    @JSMethod
    public void removeTimerLocTask(String id) {
        BDLoc.getInstance().removeTask(id);
    }

    /**
     * 上次获取的位置信息
     * @param callback
     */
    @JSMethod
    public void getLastLoc(JSCallback callback) {
        BDLocation location =BDLoc.getInstance().getLastLoc();
        Map<String, Object> data = new HashMap<>();
        // With no stored fix, only the "success" key is set, to "fail", so JS must check it before
        // reading coordinates.
        if(location!=null){
            data.put("longitude", location.getLongitude());
            data.put("latitude", location.getLatitude());
            data.put("radius", location.getRadius());
            data.put("speed", location.getSpeed());
            data.put("success", "success");
        }else {
            data.put("success", "fail");
        }
        callback.invoke(data);
    }

    /**
     * 停止所有定位
     */
    @JSMethod
    public void cleanTask() {
        BDLoc.getInstance().cleanTask();
    }

}
