/*
 * Contract for downloading a URL to a target path, plus a Listener that reports success, size
 * progress and failure.
 */
package com.dalvomex.hap.plugin.android.pdfview.remote;

public interface DownloadFile {

    public void download(String url, String target);

    public interface Listener {
        public void onSuccess(String url, String destinationPath);

        public void onProgressUpdate(int currentSize, int totalSize);

        public void onFailure(Exception e);
    }
}
