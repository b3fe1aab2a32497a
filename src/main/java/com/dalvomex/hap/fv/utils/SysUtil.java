package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysUtil {

    /** The app's versionName from the manifest. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
