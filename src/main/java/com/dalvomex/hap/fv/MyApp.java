/*
 * Starts the app in a fixed order on the main thread. It stores the screen width in pixels in a
 * static field for other code to read, then initializes logging, crash reporting, activity
 * tracking, networking, the cache, alarms, the NetEase IM SDK and its UIKit, the IM session
 * listeners and Weex. Last, it registers a receiver for the package-scoped SESSION_TIMEOUT action,
 * which ends the session through ActivityManager.
 */
package com.dalvomex.hap.fv;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvomex.hap.fv.base.ActivityManager;
import com.dalvomex.hap.fv.base.BuglyRegister;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.utils.LogUtil;
import com.dalvomex.hap.fv.weex.WXSDKRegister;
import com.dalvomex.hap.plugin.android.alarm.AlarmFunction;
import com.dalvomex.hap.plugin.android.cacheManager.CacheManager;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;

/**
 * The application: measures the screen and starts the app's services.
 */
public class MyApp extends Application {

    /** Screen width in pixels. */
    public static int SCREEN_WIDTH;

    @Override
    public void onCreate() {
        super.onCreate();
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        LogUtil.init(this);
        BuglyRegister.init(this);
        // Registers the activity lifecycle callbacks during application start, before any activity
        // exists, so every activity created later is in its list.
        ActivityManager.getInstance().init(this);
        NetKit.getInstance().init(this);
        CacheManager.init(this);
        AlarmFunction.getInstance().init(this);
        NIMClient.init(this);
        NimUIKit.init(this);
        // Placed after NIMClient.init and NimUIKit.init, because it hands listeners and a
        // user-info provider to the UIKit.
        SessionHelper.init();
        WXSDKRegister.init(this);
        // NetKit sends this on a timed-out session (4100) or a server upgrade (1503): end the session.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // logout finishes every tracked activity, clears the signed-in LoginInfo and the
                // saved phone, password and test_selector values, and then starts LoginActivity in
                // a new task.
                ActivityManager.getInstance().logout();
            }
        }, new IntentFilter(getPackageName() + ".SESSION_TIMEOUT"));
    }
}
