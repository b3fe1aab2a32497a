/*
 * Lets Weex pages schedule reminders for a business module and cancel all of a module's reminders.
 * Both calls are forwarded to the AlarmFunction singleton.
 */
package com.dalvomex.hap.fv.weex.modules;

import com.dalvomex.hap.plugin.android.alarm.AlarmFunction;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * A module's reminders (AlarmFunction).
 */
public class WXAlarmModule extends WXModule {

    /**
     * 增加提醒
     * @param time 提醒时间（毫秒）
     * @param callback 提醒id
     */
    @JSMethod
    public void add(String module, long time, String title, String content, JSCallback callback) {
        // The returned id is the one AlarmFunction stores under the module's name.
        int id = AlarmFunction.getInstance().add(module, time, title, content);
        // The callback is optional; when present, the page receives the new alarm id.
        if (callback != null) {
            callback.invoke(id);
        }
    }

    /**
     * 移除模块的全部提醒
     */
    @JSMethod
    public void removeTask(String module) {
        AlarmFunction.getInstance().removeTask(module);
    }
}
