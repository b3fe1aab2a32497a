/*
 * Turns messages posted from background request threads into calls on one
 * DataRequestCallBack<Org>. Workers post a status code and payload through sendMessage(int,
 * Object), and dispatchMessage routes them by code on the thread whose Looper the handler was
 * built on.
 */
package com.dalvomex.hap.plugin.android.personselector.web;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.listener.DataRequestCallBack;

public class DataRequestHandler extends Handler {

    public static final int SUCESS = 0x666;
    public static final int ERROR = 0x667;
    public static final int LOADING = 0x668;
    private DataRequestCallBack<Org> callBack;

    /**
     * The implicit no-argument Handler constructor binds to the creating thread's Looper, so that
     * thread must have one.
     */
    DataRequestHandler(@NonNull DataRequestCallBack<Org> callBack) {
        this.callBack = callBack;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void dispatchMessage(Message msg) {
        // Standard dispatch runs first; codes other than the three constants then reach no
        // callback.
        super.dispatchMessage(msg);
        switch (msg.what) {
            case SUCESS:
                callBack.success((Org) msg.obj);
                break;
            case ERROR:
                // ERROR and LOADING call toString on the payload, so they need a non-null obj.
                callBack.error(msg.obj.toString());
                break;
            case LOADING:
                callBack.loading(msg.obj.toString());
                break;
        }
    }

    public void sendMessage(int code, Object obj) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = obj;
        this.sendMessage(message);
    }
}
