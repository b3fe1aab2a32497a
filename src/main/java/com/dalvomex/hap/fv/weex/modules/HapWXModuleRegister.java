/*
 * Registers HapWXNavigatorModule as the Weex module "navigator" and HapWXAppModule as "hapEvent".
 * A WXException is logged and skips any registration after the one that failed.
 */
package com.dalvomex.hap.fv.weex.modules;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class HapWXModuleRegister {
    public static void register() {
        try {
            WXSDKEngine.registerModule("navigator", HapWXNavigatorModule.class);
            WXSDKEngine.registerModule("hapEvent", HapWXAppModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[HapWXModuleRegister] register:", e);
        }
    }
}
