/*
 * Registers WXFileTransferModule with the Weex engine under the script name fileTransfer. A
 * registration WXException is logged rather than rethrown, so the host app keeps starting.
 */
package com.dalvomex.hap.plugin.weex.filetransfer;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXFileTransferModuleRegister {

    private static final String WXPLUGIN_FILETRANSFER_NAME = "fileTransfer";

    public static void register() {

        try {
            WXSDKEngine.registerModule(WXPLUGIN_FILETRANSFER_NAME, WXFileTransferModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXFileTransferModuleRegister] register:", e);
        }

    }

}
