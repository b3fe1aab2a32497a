/*
 * Assembles one data request: a handler bound to the calling thread, a Retrofit interface built by
 * NetKit from the base URL, token and tid, and a worker thread that execute starts.
 */
package com.dalvomex.hap.plugin.android.personselector.web;

import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.listener.DataRequestCallBack;

import javax.annotation.Nonnull;

public class DataRequestTask {
    private DataRequestHandler handler;
    private DataRequestThread thread;
    private PersonSelectorInterface selectorInterface;
    private NetKit netKit;

    @SuppressWarnings("unchecked")
    public DataRequestTask(@NonNull String baseUrl, @NonNull String stoken, @NonNull String userid, @NonNull String tid, @Nonnull DataRequestCallBack<Org> callback) {
        // Created on the caller's thread, so results are delivered back to that thread.
        handler = new DataRequestHandler(callback);
        netKit = NetKit.getInstance();
        selectorInterface = netKit.createInterface(baseUrl, stoken, tid, PersonSelectorInterface.class);
        thread = new DataRequestThread(userid, tid, handler, selectorInterface);
    }

    /**
     * A Thread cannot be restarted, so a second call throws IllegalThreadStateException.
     */
    public void execute() {
        thread.start();
    }

}
