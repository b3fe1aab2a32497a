/*
 * Supplies fixed production build settings through static methods: flavor name and code, a hidden
 * flavor label, one push type, disabled private-service and private-cloud flags, and a passport
 * URL that can be overridden at runtime.
 */
package com.dalvomex.hap.fv.netkit;

import com.dalvomex.hap.plugin.android.fusionPush.MqttOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 正式版
 */

public class FlavorConfig {

    public static String getFlavorName() {
        return "正式版";
    }

    public static String getFlavorCode() {
        return "production";
    }

    public static boolean isShowFlavor() {
        return false;
    }

    public static String getPassportUrl() {
        // The hap.passport.url system property wins when set; otherwise the built-in default is
        // returned.
        return System.getProperty("hap.passport.url", "http://m-passport.example/");
    }

    public static List<Integer> getPushTypes() {
        // A new list is built on every call, so a caller may change it without affecting later
        // callers.
        List<Integer>types=new ArrayList<>();
        types.add(0);
        return types;
    }

    public static boolean privateService() {
        return false;
    }

    public static MqttOption getMqttOption() {
        return null;
    }


    public static boolean isPrivateCloud() {
        return false;
    }
}
