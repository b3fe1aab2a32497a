package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * <pre>
 *
 * Describe: 请求响应体获得的进度回调接口
 * </pre>
 */

public interface ProgressResponseListener
{
    /**
     * 请求响应体获得的进度回调接口
     * <br>
     *     此接口方法运行在子线程中，如果需要在GUI中使用，请自行使用 @see android.os.Handler
     *
     * @param bytesRead 已读字节数
     * @param contentLength 总共要读取的字节数
     * @param done 是否读取完毕
     */
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
