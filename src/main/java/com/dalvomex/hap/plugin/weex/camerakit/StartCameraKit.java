/*
 * Opens the CameraKit activity with size and naming options from JavaScript and returns the
 * picture path through EventBus rather than through an activity result. open stores the callback,
 * starts the activity and registers this module with EventBus once. getMessage answers the latest
 * callback with a JSON string on the main thread, and onActivityDestroy unregisters the module.
 */
package com.dalvomex.hap.plugin.weex.camerakit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartCameraKit extends WXModule {

    private JSCallback callback;
    private static final int REQUEST_CODE = 0x079;
    private boolean needRegister = true;

    @JSMethod
    public void open(Map options, JSCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), CameraKit.class);
        Bundle bundle = new Bundle();
        // width and height must arrive as Integer values; any other type makes the cast throw
        // ClassCastException.
        bundle.putInt("width", (int) options.get("width"));
        bundle.putInt("height", (int) options.get("height"));
        bundle.putString("fileName", (String) options.get("fileName"));
        bundle.putString("pictureName", (String) options.get("pictureName"));
        intent.putExtra("bundle", bundle);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        // needRegister prevents a second register on repeated open calls, which EventBus rejects
        // for an already registered subscriber.
        if (needRegister) {
            EventBus.getDefault().register(StartCameraKit.this);
            needRegister = false;
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (!needRegister) {
            EventBus.getDefault().unregister(StartCameraKit.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(MessageEvent messageEvent){
        Map map = new HashMap();
        map.put("success", true);
        map.put("path", messageEvent.getMessage());
        map.put("message", "");
        // The map goes back as a JSON string, for example
        // {"success":true,"path":...,"message":""}.
        callback.invoke(JSON.toJSONString(map));
    }
}
