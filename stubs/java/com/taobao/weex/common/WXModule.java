/* Stand-in for the Weex SDK (not served): a native module; one instance per page and name. */
package com.taobao.weex.common;

import com.taobao.weex.IWXActivityStateListener;
import com.taobao.weex.WXSDKInstance;

public abstract class WXModule implements IWXActivityStateListener {
    /** The page that uses this module. */
    public WXSDKInstance mWXSDKInstance;
}
