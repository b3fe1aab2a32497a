package com.netease.nimlib.sdk;

/** Stand-in for NIM's pending request that can be called off: after abort no answer comes. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
