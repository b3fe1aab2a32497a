/*
 * Weex module that opens native person or organisation selectors and returns the choice to JS.
 * Each open method registers one broadcast receiver if none is registered yet, stores the
 * callback, and launches the selector on the hosting Activity. The receiver parses the "keyData"
 * extra as a JSON array and passes it to the stored callback under "data". The receiver is
 * unregistered when the activity is destroyed.
 */
package com.dalvomex.hap.plugin.weex.personSelector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.plugin.android.personselector.broadcast.Action;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class PersonSelectorModule extends WXModule {

    /**
     * Null means no receiver is registered, which keeps registration and unregistration from
     * running twice.
     */
    private MyBroadcastReceiver receiver;
    /**
     * Only one callback is pending at a time. A second open call before the result arrives
     * replaces the first callback, and the first never fires.
     */
    private JSCallback jsCallback;

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        unregisterReceiver();
    }

    @JSMethod
    public void openSinglePersonSlector(HashMap options, JSCallback jsCallback) {
        registerReceiver();
        this.jsCallback = jsCallback;

        // The cast requires the Weex instance context to be an Activity.
        PersonSlector.openSinglePersonSlector((Activity) mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openMultiPersonSlector(HashMap options, JSCallback jsCallback) {
        registerReceiver();
        this.jsCallback = jsCallback;

        PersonSlector.openMultiPersonSlector((Activity) mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openSingleOrgSlector(HashMap options, JSCallback jsCallback) {
        registerReceiver();
        this.jsCallback = jsCallback;

        PersonSlector.openSingleOrgSlector((Activity) mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openMultiOrgSlector(HashMap options, JSCallback jsCallback) {
        registerReceiver();
        this.jsCallback = jsCallback;

        PersonSlector.openMultiOrgSlector((Activity) mWXSDKInstance.getContext(), options);
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter(Action.PERSONSELECTOR_ACTION);
            // Because of the permission argument, only senders holding
            // Action.PERSONSELECTOR_PERMISSION can deliver to this receiver.
            mWXSDKInstance.getContext().registerReceiver(receiver, filter, Action.PERSONSELECTOR_PERMISSION, null);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
            // Resetting to null lets a later open call register a fresh receiver.
            receiver = null;
        }
    }

    /**
     * Receives the selection result and hands it to the pending JS callback once.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("keyData");

            JSONArray jsonArray = JSON.parseArray(result);

            Map<String, Object> map = new HashMap<>();
            map.put("data", jsonArray);

            // Clearing the callback after one use means later broadcasts are parsed but dropped
            // until the next open call.
            if (jsCallback != null) {
                jsCallback.invoke(map);
                jsCallback = null;
            }
        }
    }
}
