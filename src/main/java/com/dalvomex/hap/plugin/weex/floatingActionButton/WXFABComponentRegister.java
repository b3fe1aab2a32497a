/*
 * Registers WXFABComponent with the Weex engine as the fabButton element. A registration
 * WXException is caught and ignored.
 */
package com.dalvomex.hap.plugin.weex.floatingActionButton;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class WXFABComponentRegister {

    private static final String WXFAB_COMPONENT = "fabButton";

    public static void register() {
        try {
            WXSDKEngine.registerComponent(WXFAB_COMPONENT, WXFABComponent.class);
        } catch (WXException e) {
        }
    }

}
