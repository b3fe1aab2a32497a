/*
 * Registers UIKitModule under the name uiKit and IWXModalUIModule under modal, the name of Weex's
 * built-in modal module, so a page's modal toast calls use the duration-aware version.
 */
package com.dalvomex.hap.plugin.weex.uiKit;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * ================================================
 * weex对象的uiKit插件注册
 * ================================================
 */
public class UIKitModuleRegister {
    private static final String WX_PLUGIN_MODAL_NAME = "modal";
    private static final String WX_PLUGIN_UI_KIT_NAME = "uiKit";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WX_PLUGIN_UI_KIT_NAME, UIKitModule.class);
            WXSDKEngine.registerModule(WX_PLUGIN_MODAL_NAME, IWXModalUIModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }

}
