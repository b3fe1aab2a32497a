/*
 * Overrides Weex's modal toast so that the duration picks the toast length. The parameter is
 * URL-decoded as UTF-8 and parsed as JSON, and its message and duration fields drive an IToast
 * call.
 */
package com.dalvomex.hap.plugin.weex.uiKit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.plugin.android.uikit.IToast;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.module.WXModalUIModule;
import com.taobao.weex.utils.WXLogUtils;

import java.net.URLDecoder;

/**
 * ================================================
 * 修改的modal.TOAST的时级别，超过3s采用showLong
 * ================================================
 */
public class IWXModalUIModule extends WXModalUIModule {

    /**
     * to toast a message
     */
    @JSMethod(uiThread = true)
    @Override
    public void toast(String param) {
        String message = "";
        int duration = 0;
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsObj = JSON.parseObject(URLDecoder.decode(param, "utf-8"));
                message = jsObj.getString("message");
                // If duration is absent, unboxing the null Integer throws inside the try and is
                // caught; message is already set, so a short toast still appears.
                duration = jsObj.getInteger("duration");
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
            }
        }
        // An empty parameter or a failed parse leaves message empty, so only an error is logged.
        if (TextUtils.isEmpty(message)) {
            WXLogUtils.e("[WXModalUIModule] toast param parse is null ");
        } else if (duration > 3) {
            IToast.showLong(mWXSDKInstance.getContext(), message);
        } else {
            IToast.show(mWXSDKInstance.getContext(), message);
        }
    }

}
