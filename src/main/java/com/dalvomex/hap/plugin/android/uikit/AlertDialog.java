package com.dalvomex.hap.plugin.android.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.uikit.utils.DialogUtils;

/**
 * Alert with an optional title, a message, an optional progress bar (update type) and up to two buttons.
 */
public class AlertDialog {

    /**
     * Holds one dialog, so a Builder can be shown, changed and shown again. A button runs its
     * listener (which may be null) and then closes the dialog; in the update type the positive
     * button leaves it open so the progress can be shown.
     */
    public static class Builder {

        final Dialog dialog;
        private final TextView titleTV, messageTV, okBtn, cancelBtn;
        private final View splitLine;
        private final ProgressBar progressBar;
        private boolean updateType;
        /** Set by UpdateDialog: no button closes the dialog. */
        boolean keepOpen;

        public Builder(Context context) {
            dialog = new Dialog(context, DialogUtils.getStyle());
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_alert_hap, null);
            titleTV = (TextView) v.findViewById(R.id.titleTV);
            messageTV = (TextView) v.findViewById(R.id.messageTV);
            okBtn = (TextView) v.findViewById(R.id.btnOk);
            cancelBtn = (TextView) v.findViewById(R.id.btnCancel);
            splitLine = v.findViewById(R.id.splitLine);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            dialog.setContentView(v);
        }

        public Builder setTitle(String title) {
            titleTV.setText(title);
            titleTV.setVisibility(title == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            messageTV.setText(message);
            return this;
        }

        /** Percentage 0-100 of the bar shown by the update type. */
        public Builder setProgress(int progress) {
            progressBar.setProgress(progress);
            return this;
        }

        public Builder setUpdateType() {
            updateType = true;
            progressBar.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        /** Dim amount of the screen behind the dialog (0 clear .. 1 black). */
        public Builder setOpacity(float opacity) {
            dialog.getWindow().setDimAmount(opacity);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            setButton(okBtn, text, listener, true);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            setButton(cancelBtn, text, listener, false);
            return this;
        }

        private void setButton(TextView btn, String text, final View.OnClickListener listener, final boolean positive) {
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (!keepOpen && !(updateType && positive)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        public void show() {
            splitLine.setVisibility(okBtn.getVisibility() == View.VISIBLE && cancelBtn.getVisibility() == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        public void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
