/*
 * Registers StartPhotoSelector as the Weex module "photoSelector". A WXException is logged and
 * swallowed, so the caller carries on.
 */
package com.dalvomex.hap.plugin.weex.photoSelector;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class PhotoSelectorModuleRegister {

    private static final String WXPLUGIN_NAME = "photoSelector";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, StartPhotoSelector.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }

    }
}
