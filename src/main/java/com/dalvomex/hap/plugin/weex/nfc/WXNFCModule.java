/*
 * A Weex module that gives JavaScript NFC access: isNFCEnable reports whether NFC is available,
 * read arms a one-shot read, and stop cancels it. read stores the callback, registers a local
 * broadcast receiver for one action and enables foreground dispatch toward NFCActivity. When the
 * broadcast arrives, cbGetNFCData unregisters, clears the adapter and answers the callback with
 * the "uid" field. A non-null mNfcAdapter means a read is pending, and onActivityResume re-enables
 * dispatch only in that case. Dispatch is only touched while the module's context is the top,
 * visible activity.
 */
package com.dalvomex.hap.plugin.weex.nfc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WXNFCModule extends WXSDKEngine.DestroyableModule {
    private static final String TAG = "ncfReader";

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * Each read overwrites this, so only the most recent caller receives the result.
     */
    private JSCallback readCallback;
    private LocalBroadcastManager mLocalBroadcastManager;
    private EUExNFCLocalReceiver mLocalReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Tracks the receiver registration, so registering and unregistering each happen at most once
     * in a row.
     */
    private boolean isRegister = false;
    /**
     * True on resume and false after stop or destroy; isForeground checks it first, so dispatch
     * calls are skipped while the activity is not visible.
     */
    private boolean activityVisible = true;
    
    @JSMethod
    public void isNFCEnable(JSCallback cb){
        // If there is no callback, nothing is checked or returned.
        if (null != cb) {
            boolean enable = isNFCAdapterEnable();
            String result;
            String msg;
            if(enable){
                result = "success";
                msg = "NFC功能可用";
            }else{
                result = "failed";
                msg = "NFC功能不可用，请检查是否打开";
            }
            HashMap<String, String> returnData = new HashMap<String, String>();
            returnData.put("result", result);
            returnData.put("msg", msg);
            cb.invoke(returnData);
        }
    }

    @JSMethod
    public void read(JSCallback cb) {
        if (cb == null) {
            WXLogUtils.e(TAG, "【read】因无回调方法，没有开启NFC扫描");
            return;
        }

        // Saved before the availability check so that the failure below also goes through
        // readCallback.
        readCallback = cb;
        if (!isNFCAdapterEnable()) {
            HashMap<String, String> returnData = new HashMap<String, String>();
            returnData.put("result", "failed");
            returnData.put("msg", "NFC功能不可用，请检查是否打开");
            readCallback.invoke(returnData);
            return;
        }
        if (mNfcAdapter != null) {
            stop(null);// 防止没有先关闭上次的读取动作
        }
        registerLocalReceiver();
        // After the block above, mNfcAdapter is always null here, so each read fetches a fresh
        // adapter.
        if (null == mNfcAdapter) {
            mNfcAdapter = getDefaultAdapter(mWXSDKInstance.getContext());
        }
        enableNfcDispatch();
    }

    @JSMethod
    public void stop(JSCallback cb) {
        // Dispatch is disabled before the adapter is cleared, because disableNfcDispatch does
        // nothing once mNfcAdapter is null.
        unRegisterLocalReceiver();
        disableNfcDispatch();
        // A null adapter marks that no read is pending, so a later onActivityResume will not
        // re-arm dispatch.
        mNfcAdapter = null;
        if (cb != null) {
            cb.invoke(null);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        activityVisible = true;
        // Android drops foreground dispatch when the activity pauses. This re-enables it, but
        // enableNfcDispatch acts only while a read is pending.
        enableNfcDispatch();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // With the flag false, isForeground fails, so the dispatch helpers skip their calls until
        // the next resume.
        activityVisible = false;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        activityVisible = false;

    }

    @Override
    public void destroy() {
        WXLogUtils.i(TAG, "WXNFCModule-->destroy");
        unRegisterLocalReceiver();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager = null;
        }
        if (mLocalReceiver != null) {
            mLocalReceiver = null;
        }
        if (mIntentFilter != null) {
            mIntentFilter = null;
        }
        if (mNfcAdapter != null) {
            if (isForeground(mWXSDKInstance.getContext())) {
                disableNfcDispatch();
            }
            mNfcAdapter = null;
        }
        if (mPendingIntent != null) {
            mPendingIntent = null;
        }
    }

    private void enableNfcDispatch() {
        if (mNfcAdapter != null) {
            // 通过 Handler 投递，稍后再检查前台状态并启用前台分发
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNfcAdapter != null && isForeground(mWXSDKInstance.getContext())) {
                        Intent intent = new Intent(mWXSDKInstance.getContext(), NFCActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused
                        // and updated on each enable.
                        mPendingIntent = PendingIntent.getActivity(mWXSDKInstance.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // When both filters and tech lists are null, Android delivers every
                        // discovered tag to this foreground activity.
                        mNfcAdapter.enableForegroundDispatch((Activity) mWXSDKInstance.getContext(), mPendingIntent, null, null);
                    }
                }
            }, 0);
        }

    }

    private void disableNfcDispatch() {
        if (mNfcAdapter != null) {
            if (isForeground(mWXSDKInstance.getContext())) {
                mNfcAdapter.disableForegroundDispatch((Activity) mWXSDKInstance.getContext());
            }
        }
    }

    private NfcAdapter getDefaultAdapter(Context context) {
        NfcManager nManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        // Returns null when the device has no NFC hardware.
        return nManager.getDefaultAdapter();
    }

    /**
     * This fetches its own adapter, independent of mNfcAdapter, so it works whether or not a read
     * is pending.
     */
    private boolean isNFCAdapterEnable() {
        NfcAdapter adapter = getDefaultAdapter(mWXSDKInstance.getContext());
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Each read is one-shot: the first result unregisters the receiver. If the data has no "uid"
     * or is not valid JSON, it is logged and the callback gets a failure.
     */
    private void cbGetNFCData(String data) {
        unRegisterLocalReceiver();
        // Clearing the adapter marks the read as finished, so onActivityResume will not re-arm
        // dispatch.
        mNfcAdapter = null;
        if (readCallback != null) {
            JSONObject js = null;
            try {
                js = new JSONObject(data);
                HashMap<String, String> returnData = new HashMap<String, String>();
                returnData.put("result", "success");
                returnData.put("data", js.getString("uid"));
                readCallback.invoke(returnData);
            } catch (JSONException e) {
                e.printStackTrace();
                HashMap<String, String> returnData = new HashMap<String, String>();
                returnData.put("result", "failed");
                returnData.put("msg", e.getMessage());
                readCallback.invoke(returnData);
            }
        }
    }

    /**
     * The manager, receiver and filter are created once and reused by later reads. isRegister
     * blocks a second registration of the same receiver.
     */
    private void registerLocalReceiver() {
        if (null == mLocalBroadcastManager) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        }
        if (null == mLocalReceiver) {
            mLocalReceiver = new EUExNFCLocalReceiver();
        }
        if (null == mIntentFilter) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("org.zywx.wbpalmstar.plugin.uexnfc.GET_NFC_INFO_SUCCESS");
        }
        if (!isRegister) {
            mLocalBroadcastManager.registerReceiver(mLocalReceiver, mIntentFilter);
            isRegister = true;
        }

    }

    /**
     * It unregisters only if currently registered, so stop, destroy and cbGetNFCData can all call
     * it in any order.
     */
    private void unRegisterLocalReceiver() {
        if (isRegister) {
            mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
            isRegister = false;
        }
    }

    /**
     * A non-static inner class, so onReceive can call cbGetNFCData on the owning module.
     */
    class EUExNFCLocalReceiver extends BroadcastReceiver {
        public EUExNFCLocalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WXLogUtils.i(TAG, "【onReceive】\t\taction = " + action);
            if (action.equals("org.zywx.wbpalmstar.plugin.uexnfc.GET_NFC_INFO_SUCCESS")) {
                // The "data" extra is expected to be a JSON string; cbGetNFCData parses it.
                String data = intent.getStringExtra("data");
                cbGetNFCData(data);
            }
        }
    }

    private boolean isForeground(Context context) {
        // The Activity check comes before the top-task check and also guards the casts done by the
        // callers.
        return activityVisible && context instanceof Activity && isForegroundActivity(context, context.getClass().getName());
    }

    /**
     * Compares the class name of the top activity in the most recent task with activityName. For
     * example, a MainActivity context while MainActivity is on top gives true, even if that is a
     * different instance of MainActivity.
     */
    public static boolean isForegroundActivity(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        boolean isForegound = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (activityName.equals(cpn.getClassName())) {

                isForegound = true;
            }
        }
        return isForegound;
    }
}
