/*
 * Registers WXSignPadComponent with the Weex engine under the tag "signpad". A WXException is
 * logged and not rethrown, so register() never throws it to callers.
 */
package com.dalvomex.hap.plugin.weex.signPad;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXSignPadComponentRegister {
    /**
     * Tag name under which templates place the signature pad.
     */
    private static final String WXPLUGIN_SIGN_PAD_NAME = "signpad";
    public static void register() {
        try {
            WXSDKEngine.registerComponent(WXPLUGIN_SIGN_PAD_NAME, WXSignPadComponent.class);

        } catch (WXException e) {
            WXLogUtils.e("[WXPdfViewComponentRegister] register:", e);
        }
    }
}
