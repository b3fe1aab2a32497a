/*
 * Returns the service time from the TimeTool singleton to Weex JavaScript, as either the raw long
 * or formatted text. The option map chooses which, and the result reaches the callback under the
 * key data.
 */
package com.dalvomex.hap.plugin.weex.systemtools;

import android.text.TextUtils;

import com.dalvomex.hap.plugin.android.systemtools.TimeTool;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * ================================================
 * 系统时间工具
 * ================================================
 */
public class WxTimeTool extends WXModule {

    @JSMethod()
    public void getServiceTime(Map option, JSCallback callback) {
        // A null option becomes an empty map, which yields the raw long.
        if (option == null) {
            option = new HashMap();
        }
        Object isFormatValue = option.get("isFormat");
        // A missing isFormat counts as false; a present value must be a Boolean or the cast
        // throws.
        boolean isFormat = isFormatValue != null && (Boolean) isFormatValue;
        String pattern = (String) option.get("pattern");

        long serviceTime = TimeTool.getInstance().getServiceTime();
        Map<String, Object> data = new HashMap<String, Object>();
        if (isFormat) {
            // An empty or absent pattern falls back to TimeTool's default format.
            if (TextUtils.isEmpty(pattern)) {
                data.put("data", TimeTool.formatTime(serviceTime));
            } else {
                data.put("data", TimeTool.formatTime(serviceTime, pattern));
            }
        } else {
            data.put("data", serviceTime);
        }
        callback.invoke(data);
    }

}
