/*
 * Exposes a Weex JS method that opens ActionSheet over the page's activity with the title and
 * items from options. The outcome goes back through the JS callback as a map whose "result" key is
 * "success", "cancel" or "failed". Each listener method builds its map with result(), adds its own
 * keys and invokes the callback.
 */
package com.dalvomex.hap.plugin.weex.actionsheet;

import android.support.v4.app.FragmentActivity;

import com.dalvomex.hap.plugin.android.actionsheet.ActionSheet;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部选择框：页面给出 title 和 items（[{message, type: 0 选项 / 1 取消, tag}]），
 * 回调得到 {result:"success", index, label, tag}、{result:"cancel"} 或 {result:"failed", msg}。
 */
public class WXActionSheetModule extends WXModule {

    /**
     * uiThread = true makes Weex run this on the main thread, where the sheet is built and shown.
     */
    @JSMethod(uiThread = true)
    public void show(Map<String, Object> options, final JSCallback callback) {
        // The page's context must be a FragmentActivity, "title" a String or absent, and "items" a
        // list of maps; other types make the casts throw.
        ActionSheet.createBuilder((FragmentActivity) mWXSDKInstance.getContext())
                .setTitle((String) options.get("title"))
                .setItems((List<Map<String, Object>>) options.get("items"))
                .setListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onSelected(int index, String label, String tag) {
                        // index, label and tag describe the chosen item as the sheet reports it.
                        Map<String, Object> ret = result("success");
                        ret.put("index", index);
                        ret.put("label", label);
                        ret.put("tag", tag);
                        callback.invoke(ret);
                    }

                    @Override
                    public void onCancel() {
                        callback.invoke(result("cancel"));
                    }

                    @Override
                    public void onError(String msg) {
                        Map<String, Object> ret = result("failed");
                        ret.put("msg", msg);
                        callback.invoke(ret);
                    }
                })
                .buildAndShow();
    }

    /**
     * Returns a new map each time, so each caller can add its own keys.
     */
    private static Map<String, Object> result(String result) {
        Map<String, Object> ret = new HashMap<>();
        ret.put("result", result);
        return ret;
    }
}
