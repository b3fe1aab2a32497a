/*
 * Reads the device's ANDROID_ID value from settings through the context's content resolver.
 */
package com.dalvomex.hap.plugin.android.systemtools;

import android.content.Context;
import android.provider.Settings;

/**
 * 功能：获取系统信息
 */

public class SysIDTool {

    public static String getAndroidID(Context context){
        return Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }
}
