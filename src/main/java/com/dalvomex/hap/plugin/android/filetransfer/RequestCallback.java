package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * <pre>
 *
 * Describe: 请求回调
 * </pre>
 */
public interface RequestCallback
{
    /**
     * 请求成功时调用
     * @param o
     */
    void onSuccess(Object o);

    /**
     * 请求错误时调用
     * @param t
     */
    void onError(Throwable t);

    /**
     * 更新当前请求tag
     * @param tag
     */
    void onTag(String tag);
}
