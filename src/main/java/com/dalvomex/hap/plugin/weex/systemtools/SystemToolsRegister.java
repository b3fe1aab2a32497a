/*
 * Registers the system tool modules with the Weex engine under the JavaScript names sysIDTool and
 * timeTool. A failed registration is logged, not thrown, and a failure on the first skips the
 * second.
 */
package com.dalvomex.hap.plugin.weex.systemtools;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * ================================================
 * 系统插件的注册
 * ================================================
 */
public class SystemToolsRegister {
    public static void register() {
        try {
            WXSDKEngine.registerModule("sysIDTool", WxSysIDTool.class);
            WXSDKEngine.registerModule("timeTool", WxTimeTool.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }
}
