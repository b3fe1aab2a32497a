/*
 * Builds a dialog anchored at the bottom of the screen that shows a Glide-loaded image, a text
 * field and two buttons. The Builder constructor creates the dialog and its views, so every setter
 * acts on the same dialog immediately, and show or dismiss can follow. The positive button closes
 * the dialog only when the text field is not empty. It then passes the entered text to the
 * listener held in the static field listeners.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.uikit.utils.DialogUtils;

public class PictureDialog {
    public static class Builder {

        private Context mContext;

        private Dialog mDialog;

        private View mView;

        private ViewHolder mViewHolder;

        public Builder(Context context) {
            mContext = context;
            initView();
        }

        /**
         * The string is handed to Glide's load and decoded as a bitmap into ivPic; the image
         * arrives asynchronously, possibly after the dialog is shown.
         */
        public Builder setContent(String img) {
            Glide.with(mContext).asBitmap().load(img).into(mViewHolder.ivPic);
            return this;
        }

        /**
         * This affects only touches outside the dialog; cancelling with the back key is left as it
         * was.
         */
        public Builder setCancelable(boolean cancelable) {
            mDialog.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final View.OnClickListener listener) {
            mViewHolder.tvPositiveButton.setText(text);
            mViewHolder.tvPositiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // An empty entry shows a long toast and leaves the dialog open, and neither
                    // listener runs.
                    if (TextUtils.isEmpty(mViewHolder.normalMessage.getText().toString())) {
                        Toast toast = Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_LONG);
                        VdsAgent.showToast(toast);
                    } else {
                        // The dialog is dismissed first. Then the button's own listener runs,
                        // followed by the shared listener with the entered text.
                        mDialog.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                        // listeners is static on PictureDialog, so a listener set through
                        // setListener on any PictureDialog instance is shared by every Builder
                        // until it is replaced.
                        if (listeners != null){
                            listeners.OnListener(mViewHolder.normalMessage.getText().toString());
                        }
                    }
                }
            });
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final View.OnClickListener listener) {
            mViewHolder.tvNegativeButton.setText(text);
            mViewHolder.tvNegativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // The negative button closes the dialog without checking the text, and the
                    // shared listener is never called.
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });
            return this;
        }

        public void show() {
            if (mDialog != null) {
                VdsAgent.showDialog(mDialog);
            }
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        private void initView() {
            mDialog = new Dialog(mContext, DialogUtils.getStyle());

            mView = LayoutInflater.from(mContext).inflate(R.layout.normal_dialog, null);
            mViewHolder = new ViewHolder(mView);
            mDialog.setContentView(mView);
            // Anchored at the bottom. The width below is 335/360 of the screen width, so a 1080 px
            // wide display gives 1005 px.
            mDialog.getWindow().setGravity(Gravity.BOTTOM);

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (dm.widthPixels * 335.0 / 360.0);
            mDialog.getWindow().setAttributes(lp);
        }

        /**
         * Holds the views found once in initView; the setters reach them through mViewHolder.
         */
        class ViewHolder {

            ImageView ivPic;

            EditText normalMessage;

            TextView tvPositiveButton;

            TextView tvNegativeButton;

            public ViewHolder(View view) {
                ivPic = (ImageView) view.findViewById(R.id.iv_pic);
                normalMessage = (EditText) view.findViewById(R.id.dialog_normal_message);
                tvNegativeButton = (TextView) view.findViewById(R.id.dialog_negative);
                tvPositiveButton = (TextView) view.findViewById(R.id.dialog_positive);
            }
        }
    }

    private static onListener listeners;
    public interface onListener{
       void OnListener(String textPic);
    }

    /**
     * This instance method writes the static field, so it replaces the listener that every
     * Builder's positive button uses.
     */
    public void setListener(onListener listener) {
        listeners = listener;
    }
}
