package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * <pre>
 *
 * Describe: 请求体请求的回调接口
 * </pre>
 */

public interface ProgressRequestListener
{
    /**
     * 请求进度回调接口。
     * <br>
     *     此接口方法运行在子线程中，如果需要在GUI中使用，请自行使用
     * @see android.os.Handler
     * @param bytesWrite 已请求的字节数
     * @param contentLength 总共需要请求的字节数
     * @param done 是否请求完毕
     */
    void onRequestProgress(long bytesWrite, long contentLength, boolean done);
}
