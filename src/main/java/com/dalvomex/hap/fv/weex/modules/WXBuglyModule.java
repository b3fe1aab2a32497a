/*
 * Lets a page report an error it caught to Bugly, prefixed with the page's bundle URL so the page
 * can be identified.
 */
package com.dalvomex.hap.fv.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports to Bugly the errors a page caught.
 */
public class WXBuglyModule extends WXModule {

    @JSMethod
    public void postCatchedException(String error) {
        // The string is wrapped in an Exception because Bugly's postCatchedException takes a
        // Throwable.
        CrashReport.postCatchedException(new Exception(mWXSDKInstance.getBundleUrl() + ": " + error));
    }
}
