/*
 * Registers WXNFCModule with the Weex engine under the name "nfcReader", which JavaScript uses to
 * look up the module. A registration WXException is logged and not rethrown.
 */
package com.dalvomex.hap.plugin.weex.nfc;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Register the module
 */
public class WXNfcModuleRegister {
    private static final String WXPLUGIN_NFC_NAME = "nfcReader";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NFC_NAME, WXNFCModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }
}
