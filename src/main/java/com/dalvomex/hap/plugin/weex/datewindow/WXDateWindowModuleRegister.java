/*
 * Registers WXDateWindowModule with the Weex engine as dateWindow. It extends DestroyableModule,
 * so the engine can call its destroy, and a registration WXException is only logged.
 */
package com.dalvomex.hap.plugin.weex.datewindow;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXDateWindowModuleRegister {

    private static final String WXPLUGIN_DATEWINDOW_NAME = "dateWindow";

    public static void register() {

        try {
            WXSDKEngine.registerModule(WXPLUGIN_DATEWINDOW_NAME, WXDateWindowModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXDateWindowModuleRegister] register:", e);
        }

    }
}
