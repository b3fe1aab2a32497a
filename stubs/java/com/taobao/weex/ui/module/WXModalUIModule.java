/* Stand-in for the Weex SDK's built-in `modal` module (not served): toast({message, duration}) as JSON text. */
package com.taobao.weex.ui.module;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

public class WXModalUIModule extends WXSDKEngine.DestroyableModule {

    @JSMethod(uiThread = true)
    public void toast(String param) {
        JSONObject o = JSON.parseObject(param);
        Toast.makeText(mWXSDKInstance.getContext(), o.getString("message"),
                o.getIntValue("duration") > 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void destroy() {
    }
}
