/*
 * A fixed-size dialog box that shows a spinner or a percentage ring with an optional message, and
 * can turn in place into a success or failure icon that closes itself. Builder owns one Dialog,
 * its child views and a main-looper Handler. show resets the box to the loading state. showResult
 * calls show and then swaps the indicator for the icon. It also posts autoDismiss for two seconds
 * later, which show and dismiss cancel first.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.uikit.utils.DialogUtils;

/**
 * Square loading box (spinner or percentage circle) that can turn into a success or failure box.
 */
public class LoadingDialog {

    /**
     * Holds one dialog for its whole life, so each setter changes the live box, and show, showSuccess,
     * showError and dismiss all act on that same dialog.
     */
    public static class Builder {

        private final Dialog dialog;
        private final TextView messageTV;
        private final ImageView img;
        private final ProgressBar progressBar;
        private final CirclePercentView circle;
        /**
         * Remembers the chosen indicator, because showResult hides both and show restores this
         * choice.
         */
        private boolean isShowProgress;
        /**
         * Bound to the main looper, so autoDismiss runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable autoDismiss = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        public Builder(Context context) {
            dialog = new Dialog(context, DialogUtils.getStyle());
            View v = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
            messageTV = (TextView) v.findViewById(R.id.dialog_title);
            img = (ImageView) v.findViewById(R.id.image_view);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            circle = (CirclePercentView) v.findViewById(R.id.circle_percent_view);
            dialog.setContentView(v);
            // A 157 dp square rounded to the nearest pixel: at density 1.5, 235.5 + 0.5 gives 236.
            int side = (int) (157 * context.getResources().getDisplayMetrics().density + 0.5f);
            dialog.getWindow().setLayout(side, side);
            dialog.setCanceledOnTouchOutside(false);
            // Hides the empty message label until text is given.
            setMessage(null);
        }

        public Builder setMessage(String message) {
            messageTV.setText(message);
            // A null or empty message hides the label, so the box leaves no blank line.
            messageTV.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            return this;
        }

        /** true shows the percentage circle, false the spinner. */
        public Builder showProgress(boolean isShowProgress) {
            this.isShowProgress = isShowProgress;
            progressBar.setVisibility(isShowProgress ? View.GONE : View.VISIBLE);
            circle.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setProgress(float percent) {
            circle.setCurPercent(percent);
            return this;
        }

        /** Dim amount of the screen behind the box (0 clear .. 1 black). */
        public Builder setOpacity(float opacity) {
            dialog.getWindow().setDimAmount(opacity);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Dialog show() {
            // Drops a pending close left by an earlier result; otherwise a box shown again for
            // loading would vanish when that timer fired.
            handler.removeCallbacks(autoDismiss);
            img.setVisibility(View.GONE);
            // Restores the indicator that a result box hid.
            showProgress(isShowProgress);
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return dialog;
        }

        public void showSuccess(String message) {
            showResult(R.drawable.success, message);
        }

        public void showError(String message) {
            showResult(R.drawable.failure, message);
        }

        /** Turns the box (shown or not) into a result box that closes by itself after 2 s. */
        private void showResult(int imageRes, String message) {
            // Calling show first makes a hidden box appear and removes any earlier timer, so only
            // the close posted below is pending.
            show();
            progressBar.setVisibility(View.GONE);
            circle.setVisibility(View.GONE);
            img.setImageResource(imageRes);
            img.setVisibility(View.VISIBLE);
            setMessage(message);
            // The result box closes itself 2000 ms later unless show or dismiss cancels the timer
            // first.
            handler.postDelayed(autoDismiss, 2000);
        }

        public void dismiss() {
            // Cancelling the timer first keeps a stale close from firing after the box is
            // dismissed and shown again.
            handler.removeCallbacks(autoDismiss);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
