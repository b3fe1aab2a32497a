/*
 * A WXException carrying only a detail message, used to report Weex script errors.
 */
package com.dalvomex.hap.fv.weex;

import com.taobao.weex.common.WXException;

class WXJSException extends WXException {

    public WXJSException(String detailMessage) {
        super(detailMessage);
    }

}
