/*
 * Shows a fixed-size loading box with either an indeterminate spinner or a percentage circle. It
 * can switch into a success or failure state that closes itself after two seconds. The views exist
 * only after onCreate, which runs when the dialog is first shown, so the setters store their value
 * in fields and apply it only when the view already exists; init then applies the stored message
 * and progress mode. Builder creates the box and shows it through VdsAgent.showDialog, and its
 * showSuccess and showError switch it at once to the final state using the builder's message.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.plugin.android.uikit.utils.DialogUtils;

public class LoadingBox extends Dialog {

    private TextView messageTV;
    private ImageView img;
    private ProgressBar progressBar;
    private CirclePercentView circle;
    /**
     * message, isShowProgress and percent keep the last values given before the views exist, so
     * init can apply them later.
     */
    private String message;
    private boolean isShowProgress = false;
    private Context context;
    private float percent;

    private LoadingBox(@NonNull Context context) {
        super(context, DialogUtils.getStyle());
        this.context = context;
    }

    public interface OnBoxDismissListener {
        void onDismiss(LoadingBox box);
    }

    public static class Builder {

        private Context context;
        private String message;
        private boolean isShowProgress = false;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder showProgress(boolean isShowProgress) {
            this.isShowProgress = isShowProgress;
            return this;
        }

        /**
         * Private, so every public Builder method returns a box that is already shown.
         */
        private LoadingBox create() {
            LoadingBox loadingDialog = new LoadingBox(context);
            loadingDialog.setMessage(message);
            loadingDialog.showProgress(isShowProgress);
            return loadingDialog;
        }

        public LoadingBox show() {
            LoadingBox loadingDialog = create();
            VdsAgent.showDialog(loadingDialog);
            return loadingDialog;
        }

        public LoadingBox showSuccess(final OnBoxDismissListener listener) {
            LoadingBox loadingDialog = create();
            VdsAgent.showDialog(loadingDialog);
            loadingDialog.success(message, listener);
            return loadingDialog;
        }

        public LoadingBox showError(final OnBoxDismissListener listener) {
            LoadingBox loadingDialog = create();
            VdsAgent.showDialog(loadingDialog);
            loadingDialog.error(message, listener);
            return loadingDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setMessage(String message) {
        this.message = message;
        // A null or empty message leaves the current text in place, so for example success(null,
        // listener) keeps the loading text.
        if (messageTV != null && !TextUtils.isEmpty(message)) {
            messageTV.setText(message);
        }
    }

    public void showProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
        if (progressBar != null) {
            // true selects the percentage circle and hides the spinner, and false does the
            // reverse. The stored percent is applied again, so a value set before the box was
            // shown is not lost.
            progressBar.setVisibility(isShowProgress ? View.GONE : View.VISIBLE);
        }
        if (circle != null) {
            circle.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
            circle.setCurPercent(percent);
        }
    }

    public void setProgress(float percent) {
        // The value is clamped to 0 to 100, so for example 120 becomes 100 and -5 becomes 0.
        if (percent > 100f) {
            percent = 100f;
        }
        if (percent < 0f) {
            percent = 0f;
        }
        this.percent = percent;
        if (circle != null) {
            circle.setCurPercent(percent);
        }
    }

    public void success(String successMsg, final OnBoxDismissListener listener) {
        setMessage(successMsg);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (circle != null) {
            circle.setVisibility(View.GONE);
        }
        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.success);
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2000 ms, the box is dismissed and the listener called only if the context
                // is an Activity that is not finishing and the box is still showing; otherwise
                // nothing happens.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (isShowing()) {
                        LoadingBox.this.dismiss();
                        if (listener != null) {
                            listener.onDismiss(LoadingBox.this);
                        }
                    }
                }
            }
        }, 2000);
    }

    public void error(String errorMsg, final OnBoxDismissListener listener) {
        setMessage(errorMsg);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (circle != null) {
            circle.setVisibility(View.GONE);
        }
        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.failure);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Here only isShowing is checked, with no Activity test; if the box was already
                // dismissed, the listener is not called.
                if (isShowing()) {
                    LoadingBox.this.dismiss();
                    if (listener != null) {
                        listener.onDismiss(LoadingBox.this);
                    }
                }
            }
        }, 2000);
    }

    private void init() {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
        messageTV = (TextView) v.findViewById(R.id.dialog_title);
        img = (ImageView) v.findViewById(R.id.image_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        circle = (CirclePercentView) v.findViewById(R.id.circle_percent_view);
        setMessage(message);
        showProgress(isShowProgress);
        setContentView(v);

        // The window is sized to 157 dp square; at density 3.0 that is 471.5, stored as 471 px per
        // side.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = dip2px(context, 157f);
        p.height = dip2px(context, 157f);
        getWindow().setAttributes(p);
    }

    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
