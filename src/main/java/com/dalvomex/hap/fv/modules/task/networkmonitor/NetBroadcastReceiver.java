/*
 * Forwards connectivity broadcasts to a NetEvent. Until setNetEvent is called, or for any other
 * action, onReceive does nothing.
 */
package com.dalvomex.hap.fv.modules.task.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化广播：把新的网络状态（NetUtil）交给 NetEvent
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetEvent netEvent;

    public void setNetEvent(NetEvent netEvent) {
        this.netEvent = netEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && netEvent != null) {
            // The state is read from the system when the broadcast arrives, not from the intent's
            // extras.
            netEvent.onNetChange(NetUtil.getNetWorkState(context));
        }
    }
}
