/*
 * Wraps android.util.Log with the calling class's full name as the tag; error output always goes
 * to the log, while debug output is gated by the static APP_DBG flag that init sets from the app's
 * debuggable flag.
 */
package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtil {

    public static boolean APP_DBG = false;

    private String TAG;

    public LogUtil(Class clz) {
        this.TAG = clz.getName();
    }

    public static void init(Context context){
        // Until init runs, APP_DBG stays false, so debug calls log nothing.
        APP_DBG = isDebugEnabled(context);
    }

    private static boolean isDebugEnabled(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }


    public void error(String msg){
        Log.e(TAG,msg);
    }


    public void error(String msg,Throwable ex){
        Log.e(TAG,msg,ex);
    }


    public void debug(String msg){
        if(APP_DBG){
            Log.d(TAG,msg);
        }
    }

}
