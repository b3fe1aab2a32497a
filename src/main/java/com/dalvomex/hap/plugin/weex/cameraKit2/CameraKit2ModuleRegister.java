/*
 * Registers CameraKit2Module with the Weex engine under the script name cameraKit. A registration
 * WXException is logged and not rethrown, so startup continues.
 */
package com.dalvomex.hap.plugin.weex.cameraKit2;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class CameraKit2ModuleRegister {

    private static final String WXPLUGIN_NAME = "cameraKit";

    public static void register() {

        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, CameraKit2Module.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }

    }

}
