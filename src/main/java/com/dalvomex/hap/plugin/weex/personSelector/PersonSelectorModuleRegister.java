/*
 * Registers PersonSelectorModule as the Weex module "personSelector". A WXException is logged
 * rather than thrown, so startup continues.
 */
package com.dalvomex.hap.plugin.weex.personSelector;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class PersonSelectorModuleRegister {

    private static final String WXPLUGIN_NAME = "personSelector";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, PersonSelectorModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }

    }
}
