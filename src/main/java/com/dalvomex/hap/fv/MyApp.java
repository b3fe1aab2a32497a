package com.dalvomex.hap.fv;

import android.app.Application;

import com.dalvomex.hap.fv.utils.LogUtil;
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
        NIMClient.init(this);
        NimUIKit.init(this);
    }
}
