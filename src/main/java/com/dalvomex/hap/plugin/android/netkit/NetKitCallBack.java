/*
 * Receives NetKit results: a success payload, a warning with status and message, or a throwable.
 */
package com.dalvomex.hap.plugin.android.netkit;

import android.support.annotation.NonNull;

public interface NetKitCallBack<T> {
    void success(T data);

    void warning(T data, Integer status, @NonNull String message,String messageLevel);

    void error(Throwable t);
}
