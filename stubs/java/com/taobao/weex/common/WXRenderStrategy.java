/* Stand-in for the Weex SDK (not served): how a page is rendered (the stand-in renders at once either way). */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
