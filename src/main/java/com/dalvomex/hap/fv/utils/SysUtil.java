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

    /**
     * Compares two versions part by part, so "1.10.0" is newer than "1.9.2": below 0 when a is older than b, 0 when
     * the same, above 0 when newer. A missing part counts as 0, and what follows a part's leading digits (a suffix
     * such as "-beta") is not compared.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
