/*
 * Registers WXBaiduLocationModule with the Weex engine under the name "baiduLocation". A
 * WXException is logged and not rethrown.
 */
package com.dalvomex.hap.plugin.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXBaiduLocationModuleRegister {
    private static final String WXPLUGIN_NAME = "baiduLocation";
    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, WXBaiduLocationModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXBaiduLocationModuleRegister] register:", e);
        }
    }
}
