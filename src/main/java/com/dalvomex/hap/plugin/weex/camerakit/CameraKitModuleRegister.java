/*
 * Registers the StartCameraKit module with the Weex engine under the JavaScript name "cameraKit".
 * Call register once at startup; a registration failure is only logged.
 */
package com.dalvomex.hap.plugin.weex.camerakit;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 相机模块注册类.
 */
public class CameraKitModuleRegister {
    //WEEX接口插件名称
    private static final String WXPLUGIN_NAME = "cameraKit";

    //注册方法
    public static void register() {
        //注册方法模块的方法
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, StartCameraKit.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:",e);
        }
    }
}
