/* Stand-in for the Weex SDK (not served): an error thrown by a page's script, handed to the JS-exception adapter. */
package com.taobao.weex.common;

public class WXJSExceptionInfo {
    private final String bundleUrl, errCode, function, exception;

    public WXJSExceptionInfo(String bundleUrl, String errCode, String function, String exception) {
        this.bundleUrl = bundleUrl;
        this.errCode = errCode;
        this.function = function;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "WXJSExceptionInfo{bundleUrl=" + bundleUrl + ", errCode=" + errCode + ", function=" + function
                + ", exception=" + exception + "}";
    }
}
