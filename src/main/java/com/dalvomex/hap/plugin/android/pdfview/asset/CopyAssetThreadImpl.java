package com.dalvomex.hap.plugin.android.pdfview.asset;

import android.content.Context;
import android.os.Handler;

import com.dalvomex.hap.plugin.android.pdfview.util.FileUtil;

import java.io.IOException;

/**
 * Each copy runs on its own new thread, and results are posted back through the uiThread handler.
 */
public class CopyAssetThreadImpl implements CopyAsset {
    Handler uiThread;
    Context context;
    /**
     * A no-op listener is the default, so the notify methods never need a null check.
     */
    Listener listener = new NullListener();

    /**
     * Creates a new instance of {@link CopyAsset} with a null listener as
     * the default implementation.
     *
     * @param context  A {@link Context} instance to read the app's res folder.
     * @param uiThread The Handler that will be used to notify the caller.
     */
    public CopyAssetThreadImpl(Context context, Handler uiThread) {
        this.context = context;
        this.uiThread = uiThread;
    }

    /**
     * Creates a new instance of {@link CopyAsset} with the given listener.
     *
     * @param context  A {@link Context} instance to read the app's res folder.
     * @param uiThread The Handler that will be used to notify the caller.
     * @param listener A {@link Listener} to notify caller of the operation.
     */
    public CopyAssetThreadImpl(Context context, Handler uiThread, Listener listener) {
        this.context = context;
        this.uiThread = uiThread;

        // A null listener keeps the no-op default.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void copy(final String assetFile, final String destFilePath) {
        // Concurrent copies to the same destination are not coordinated with each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.copyAsset(context, assetFile, destFilePath);
                    notifySuccess(assetFile, destFilePath);
                } catch (IOException e) {
                    // Only an IOException is reported. Any other exception ends the thread without
                    // notifying the listener.
                    notifyError(e);
                }
            }
        }).start();
    }

    private void notifySuccess(final String assetFile, final String destFilePath) {
        // With a null handler the result is silently dropped, and the listener is never called.
        if (uiThread != null) {
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.success(assetFile, destFilePath);
                }
            });
        }
    }

    private void notifyError(final IOException e) {
        if (uiThread != null) {
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.failure(e);
                }
            });
        }
    }

    protected class NullListener implements Listener {
        @Override
        public void success(String assetFile, String destFilePath) {
        }

        @Override
        public void failure(Exception ex) {
        }
    }
}
