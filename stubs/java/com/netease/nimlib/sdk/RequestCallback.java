package com.netease.nimlib.sdk;

/** Stand-in for NIM's request callback: success, a failure code, or an exception. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
