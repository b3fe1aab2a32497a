/*
 * Registers WXActionSheetModule with the Weex engine under the JS module name "actionSheet"; a
 * WXException from registration is caught and logged instead of propagating.
 */
package com.dalvomex.hap.plugin.weex.actionsheet;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXActionSheetModuleRegister {

    private static final String WXPLUGIN_ACTIONSHEET_NAME = "actionSheet";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_ACTIONSHEET_NAME, WXActionSheetModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXActionSheetModuleRegister] register:", e);
        }
    }

}
