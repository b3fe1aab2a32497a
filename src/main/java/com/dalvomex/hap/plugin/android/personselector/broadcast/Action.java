package com.dalvomex.hap.plugin.android.personselector.broadcast;

/**
 * description : 通讯录广播
 */

public class Action {

    /**
     * action
     */
    public static String PERSONSELECTOR_ACTION = "personselector_action";//人员选择器广播
}
