package com.dalvomex.hap.fv.base;

import android.content.Context;

import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Bugly: started by MyApp (the app id is the manifest's BUGLY_APPID), and
 * told the user id at sign-in.
 */
public class BuglyRegister {

    public static void init(Context context) {
        CrashReport.initCrashReport(context.getApplicationContext());
    }

    public static void initUserId(LoginInfo loginInfo) {
        CrashReport.setUserId(String.valueOf(loginInfo.getUserVO().getUserid()));
    }
}
