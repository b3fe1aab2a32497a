package com.dalvomex.hap.plugin.android.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Upgrade dialog: title, message, download progress bar and two buttons. The buttons do not close
 * it (the caller dismisses it when the download ends or is cancelled), and the back key does not either.
 */
public class UpdateDialog {

    public static class Builder {

        private final AlertDialog.Builder alert;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Builder(Context context) {
            alert = new AlertDialog.Builder(context);
            alert.keepOpen = true;
            alert.dialog.setCancelable(false);
        }

        public Builder setUpdateType() {
            alert.setUpdateType();
            return this;
        }

        public Builder setTitle(String title) {
            alert.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            alert.setMessage(message);
            return this;
        }

        /** May be called from the download thread: the bar is updated on the main thread. */
        public Builder setProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    alert.setProgress(progress);
                }
            });
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            alert.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            alert.setNegativeButton(text, listener);
            return this;
        }

        public void show() {
            alert.show();
        }

        public void dismiss() {
            alert.dismiss();
        }
    }
}
