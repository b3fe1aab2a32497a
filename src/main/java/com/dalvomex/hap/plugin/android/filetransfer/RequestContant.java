package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * <pre>
 *
 * Describe: 发送请求的常量
 * </pre>
 */

public class RequestContant
{

    /** 文件传输工具 进度更新频率 */
    protected static final int PROGRESS_DOWNLOAD_RATE = 7;
    protected static final int PROGRESS_UPLOAD_RATE = 3;

    /* 读取缓冲区大小 */
    protected static final int READ_BUF_BYTE_LENGTH = 2048;

    /* OkHttp客户端请求连接超时  */
    protected static final int CLIENT_CONNECT_TIMEOUT = 2000;
    /* OkHttp客户端 写超时  */
    protected static final int CLIENT_WRITE_TIMEOUT = 3600;
    /* OkHttp客户端 读超时  */
    protected static final int CLIENT_READ_TIMEOUT = 3600;

}
