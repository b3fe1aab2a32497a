/*
 * Weex module that opens PickerActivity for a result with request code 200. It passes the size
 * limit, the count, the type and the previous selection. When the result matches both that code
 * and PickerActivity.RESULT_CODE, it stores the selection and sends it to the callback as a JSON
 * string.
 */
package com.dalvomex.hap.plugin.weex.photoSelector;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;
import com.dalvomex.hap.plugin.weex.photoSelector.view.PickerActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.Map;

public class StartPhotoSelector extends WXModule {


    ArrayList<Media> select;
    /**
     * 180 * 1024 * 1024 = 188,743,680 bytes, sent as max_select_size.
     */
    long maxSize=180*1024*1024;
    private JSCallback callback;

    @JSMethod
    public void open(Map option, JSCallback callback) {
        this.callback=callback;
        Intent intent=new Intent(mWXSDKInstance.getContext(), PickerActivity.class);
        intent.putExtra("max_select_size",maxSize);
        // The "count" option must be an Integer, or the cast fails.
        intent.putExtra("max_select_count", (Integer) option.get("count"));
        intent.putExtra("default_list",select);
        intent.putExtra("type",(String)option.get("type"));
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent,200);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==200&&resultCode==PickerActivity.RESULT_CODE){
            // The selection is kept, so the next open call passes it back as default_list.
            select = data.getParcelableArrayListExtra("select_result");
          callback.invoke(JSON.toJSONString(select));
        }

    }
}
