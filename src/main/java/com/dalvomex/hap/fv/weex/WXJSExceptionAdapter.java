/*
 * Receives Weex JavaScript errors and, in non-debuggable builds only, logs them and posts them to
 * Bugly wrapped in a WXJSException.
 */
package com.dalvomex.hap.fv.weex;

import com.dalvomex.hap.fv.utils.LogUtil;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class WXJSExceptionAdapter implements IWXJSExceptionAdapter {


    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        // When APP_DBG is true, the error is neither logged nor reported by this adapter.
        if(!LogUtil.APP_DBG) {
            String msg=exception.toString();
            WXLogUtils.e("WXJSException",msg);
            WXJSException wxjsException=new WXJSException(msg);
            CrashReport.postCatchedException(wxjsException);
        }
    }
}
