/*
 * Receives progress text while a request runs, then either its typed result or an error message.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

public interface DataRequestCallBack<T> {

    void loading(String msg);

    void success(T data);

    void error(String msg);
}
