package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the NIM SDK stand-in: a request to the in-memory cloud. Its steps and its answer run on the main thread
 * after the caller's turn, unless it was aborted first.
 */
public class CloudCall<T> implements AbortableFuture<T> {
    private final Runnable onAbort;
    private RequestCallback<T> callback;
    private boolean over;

    public CloudCall(Runnable onAbort) {
        this.onAbort = onAbort;
    }

    public CloudCall() {
        this(null);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public boolean abort() {
        if (over) return false;
        over = true;
        if (onAbort != null) onAbort.run();
        return true;
    }

    public CloudCall<T> later(Runnable step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!over) step.run();
        });
        return this;
    }

    /** Answers later: code 200 is success with the value, any other code a failure. */
    public CloudCall<T> answer(int code, T value) {
        return later(() -> done(code, value));
    }

    public void done(int code, T value) {
        if (over) return;
        over = true;
        if (callback == null) return;
        if (code == 200) callback.onSuccess(value);
        else callback.onFailed(code);
    }
}
