/*
 * Gives scripts file operations that run off the UI thread. isFileExist checks a path on device
 * storage, while cancel, upload and download hand the script's options to one shared FileTransfer
 * and adapt its callbacks. Each outcome reaches the script as a map whose result field is success,
 * failed or tag, with the value under data, msg or tag, built by invokeCallback or
 * invokeAndKeepAlive. A tag goes through the keep-alive path so the same callback can still
 * receive the final outcome. Progress goes to a second, optional callback that is released only by
 * the done update.
 */
package com.dalvomex.hap.plugin.weex.filetransfer;

import android.os.Environment;
import android.text.TextUtils;

import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressRequestListener;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WXFileTransferModule extends WXModule {
    /**
     * One FileTransfer per module instance, shared by upload, download and cancel so a cancel can
     * reach a transfer this instance started.
     */
    private FileTransfer fileTransfer;

    public WXFileTransferModule() {
        fileTransfer = new FileTransfer();
    }

    /**
     * Runs off the UI thread because it touches the file system; a null or empty path fails at
     * once without a lookup.
     */
    @JSMethod(uiThread = false)
    public void isFileExist(String path, JSCallback callback) {
        if (TextUtils.isEmpty(path)) {
            invokeCallback(callback, "failed", "没有文件路径");
            return;
        }
        File file;
        // A leading separator means an absolute path; anything else is resolved under external
        // storage, so Download/a.txt becomes <external storage>/Download/a.txt.
        if (path.startsWith(File.separator)) {
            file = new File(path);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), path);
        }
        if (file.exists()) {
            invokeCallback(callback, "success", "此文件已存在");
        } else {
            invokeCallback(callback, "failed", "此文件不存在");
        }
    }

    @JSMethod(uiThread = false)
    public void cancel(String urlOrTag, final JSCallback callback) {
        fileTransfer.cancel(urlOrTag, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                invokeCallback(callback, "success", result);
            }

            @Override
            public void onError(Throwable t) {
                invokeCallback(callback, "failed", t.getMessage());
            }

            @Override
            public void onTag(String tag) {
                // Kept alive so the callback still works for the success or failure that follows
                // the tag.
                invokeAndKeepAlive(callback, "tag", tag);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void upload(Map<String, Object> options, final JSCallback retCallback, final JSCallback progressCallback) {
        RequestCallback requestCallBack = new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                invokeCallback(retCallback, "success", result);
            }

            @Override
            public void onError(Throwable t) {
                invokeCallback(retCallback, "failed", t.getMessage());
            }

            @Override
            public void onTag(String tag) {
                invokeAndKeepAlive(retCallback, "tag", tag);
            }
        };
        ProgressRequestListener progressRequestListener = new ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                if(progressCallback != null){
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("currentBytes", bytesWritten);
                    ret.put("contentLength", contentLength);
                    ret.put("done", done);
                    // Intermediate updates keep the callback alive and the done update releases
                    // it; for a 1024-byte body, 512/1024/false keeps it and 1024/1024/true is the
                    // last delivery.
                    if(done){
                        progressCallback.invoke(ret);
                    }else {
                        progressCallback.invokeAndKeepAlive(ret);
                    }
                }
                WXLogUtils.i("[WXFileTransferModule]upload call progress，" + bytesWritten + "/" + contentLength + "/" + done);
            }
        };
        fileTransfer.upload(options, requestCallBack, progressRequestListener);
    }

    @JSMethod(uiThread = false)
    public void download(Map<String, Object> options, final JSCallback retCallback, final JSCallback progressCallback) {
        RequestCallback requestCallBack = new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                invokeCallback(retCallback, "success", result);
            }

            @Override
            public void onError(Throwable t) {
                invokeCallback(retCallback, "failed", t.getMessage());
            }

            @Override
            public void onTag(String tag) {
                invokeAndKeepAlive(retCallback, "tag", tag);
            }
        };
        ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                if(progressCallback != null){
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("currentBytes", bytesRead);
                    ret.put("contentLength", contentLength);
                    ret.put("done", done);
                    if(done){
                        progressCallback.invoke(ret);
                    }else {
                        progressCallback.invokeAndKeepAlive(ret);
                    }
                }
                WXLogUtils.i("[WXFileTransferModule]upload call progress，" + bytesRead + "/" + contentLength + "/" + done);
            }
        };
        fileTransfer.download(options, requestCallBack, progressResponseListener);
    }

    /**
     * Sends one final answer and releases the callback. For example, ("failed", "x") gives
     * {result: failed, msg: x}; a result string other than the three known ones produces a map
     * with only the result key. A null callback is ignored.
     */
    private void invokeCallback(JSCallback retCallback, String result, Object msg) {
        if (retCallback != null) {
            Map<String, Object> ret = new HashMap<>();
            ret.put("result", result);
            if ("success".equals(result)) {
                ret.put("data", msg);
            } else if ("failed".equals(result)) {
                ret.put("msg", msg);
            } else if ("tag".equals(result)) {
                ret.put("tag", msg);
            }
            retCallback.invoke(ret);
        }
    }

    /**
     * Builds the same map as invokeCallback but keeps the callback registered, so later calls can
     * reach it.
     */
    private void invokeAndKeepAlive(JSCallback retCallback, String result, Object msg) {
        if (retCallback != null) {
            Map<String, Object> ret = new HashMap<>();
            ret.put("result", result);
            if ("success".equals(result)) {
                ret.put("data", msg);
            } else if ("failed".equals(result)) {
                ret.put("msg", msg);
            } else if ("tag".equals(result)) {
                ret.put("tag", msg);
            }
            retCallback.invokeAndKeepAlive(ret);
        }
    }

}
