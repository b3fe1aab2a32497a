package com.dalvomex.hap.plugin.android.personselector.broadcast;

/**
 * description : 通讯录广播
 */

public class Action {

    /**
     * action
     */
    public static String PERSONSELECTOR_ACTION = "personselector_action";//人员选择器广播

    /**
     * Signature permission (declared in the manifest) a sender needs for the receiver to take its
     * PERSONSELECTOR_ACTION broadcast, so only this app's selector is heard.
     */
    public static String PERSONSELECTOR_PERMISSION = "com.dalvomex.hap.fv.permission.PERSONSELECTOR";
}
