package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (one SharedPreferences file); Constant names the keys.
 */
public class SpfHelper {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("hap_config", Context.MODE_PRIVATE);
    }

    /** "" when the key is not saved. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /** null when the key is not saved. */
    public static Long getLong(Context context, String key) {
        return sp(context).contains(key) ? sp(context).getLong(key, 0) : null;
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveLong(Context context, String key, Long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
