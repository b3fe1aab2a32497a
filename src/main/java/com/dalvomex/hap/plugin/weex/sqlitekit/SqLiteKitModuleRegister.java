/*
 * Registers SqLiteKitModule with the Weex engine under the module name "sqliteKit". A WXException
 * is logged and not rethrown, so register() never throws it to callers.
 */
package com.dalvomex.hap.plugin.weex.sqlitekit;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class SqLiteKitModuleRegister {
        /**
         * Name under which scripts require this module.
         */
        private static final String WXPLUGIN_NAME = "sqliteKit";

        public static void register() {
                try{
                        WXSDKEngine.registerModule(WXPLUGIN_NAME,SqLiteKitModule.class);
                }catch (WXException e) {
                        WXLogUtils.e("[WXNfcModuleRegister] register:", e);
                }
        }
}
