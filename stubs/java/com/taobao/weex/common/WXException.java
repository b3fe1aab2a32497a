/* Stand-in for the Weex SDK (not served): its checked exception. */
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
