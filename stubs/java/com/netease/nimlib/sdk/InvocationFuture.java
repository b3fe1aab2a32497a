package com.netease.nimlib.sdk;

/** Stand-in for NIM's pending request: its answer goes to the callback set here. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
