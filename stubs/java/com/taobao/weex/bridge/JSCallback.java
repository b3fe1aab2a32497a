/* Stand-in for the Weex SDK (not served): a function that a page's script passed to a module method. */
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers the script once; the function is then released. */
    void invoke(Object data);

    /** Answers the script and keeps the function for later answers. */
    void invokeAndKeepAlive(Object data);
}
