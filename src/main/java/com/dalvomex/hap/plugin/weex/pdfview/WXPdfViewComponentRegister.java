/*
 * Registers WXPdfViewComponent with the Weex engine under the tag "pdfview". A registration
 * failure is logged and swallowed, so the caller carries on.
 */
package com.dalvomex.hap.plugin.weex.pdfview;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXPdfViewComponentRegister {

    private static final String WXPLUGIN_PDFVIEW_NAME = "pdfview";

    public static void register() {
        try {
            WXSDKEngine.registerComponent(WXPLUGIN_PDFVIEW_NAME, WXPdfViewComponent.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXPdfViewComponentRegister] register:", e);
        }

    }
}
