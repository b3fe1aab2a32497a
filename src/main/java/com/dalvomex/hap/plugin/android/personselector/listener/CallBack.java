/*
 * Listener with a single method that receives an event passed as a string.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

public interface CallBack {

    void onEvent(String event);
}
