package com.dalvomex.hap.fv.weex.modules;

import android.app.Activity;

import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages' navigator (in place of Weex's own): push opens a page, pop closes this one.
 */
public class HapWXNavigatorModule extends WXModule {

    /**
     * 打开页面
     * @param param {url, options, fullscreen, screen_orientation}, as WXPageNavigator takes them
     */
    @JSMethod
    public void push(Map<String, Object> param) {
        Object options = param.get("options");
        if (options instanceof Map) {
            // WXPageNavigator takes the options as a HashMap
            param.put("options", new HashMap<>((Map<?, ?>) options));
        }
        WXPageNavigator.startWXPageActivity(mWXSDKInstance.getContext(), param);
    }

    /**
     * 关闭当前页面
     */
    @JSMethod
    public void pop() {
        ((Activity) mWXSDKInstance.getContext()).finish();
    }
}
