/*
 * Exposes the device's Android ID to Weex JavaScript. getAndroidID reads it through SysIDTool with
 * the page's context and hands it to the callback wrapped in a map.
 */
package com.dalvomex.hap.plugin.weex.systemtools;

import com.dalvomex.hap.plugin.android.systemtools.SysIDTool;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * ================================================
 * 设备的唯一标识码的工具类
 * ================================================
 */
public class WxSysIDTool extends WXModule {

    @JSMethod()
    public void getAndroidID(JSCallback callback) {
        String deviceID = SysIDTool.getAndroidID(mWXSDKInstance.getContext());
        Map<String, Object> deviceInfo = new HashMap<>();

        // The ID sits under the key data, the same reply shape the time tool uses.
        deviceInfo.put("data", deviceID);
        callback.invoke(deviceInfo);
    }

}
