/*
 * Builds a title-less confirmation dialog with a message and up to two buttons. Only the nested
 * Builder can construct it. Its create inflates the layout through the private constructor, then
 * applies the stored message and button settings through setMessage and setBtn. Its show also
 * displays the dialog through VdsAgent.showDialog. Each visible button runs its optional listener
 * and then cancels the dialog, so callers do not close it themselves after a click.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class HapAlertDialog extends Dialog{

    private TextView messageTV;

    private TextView okBtn, cancelBtn;

    private View splitLine;

    /**
     * The callback receives the dialog itself and runs before the dialog is cancelled, so the
     * dialog is still showing inside onClick.
     */
    public interface OnClickListener{
        void onClick(HapAlertDialog dialog);
    }

    /**
     * Private so that instances come only from Builder; setMessage and setBtn later use the view
     * references found here.
     */
    private HapAlertDialog(@NonNull Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_alert_hap, null);
        messageTV = (TextView) layout.findViewById(R.id.messageTV);
        okBtn = (TextView) layout.findViewById(R.id.btnOk);
        cancelBtn = (TextView) layout.findViewById(R.id.btnCancel);
        splitLine = layout.findViewById(R.id.splitLine);

        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    private void setMessage(String message){
        messageTV.setText(message);
    }

    /**
     * Each flag decides whether its button is shown, and a hidden button gets no text or click
     * handler. A null label becomes an empty string before it reaches setText.
     */
    private void setBtn(boolean hasOkBtn, boolean hasCancelBtn,
                        String okStr, String cancelStr,
                        final OnClickListener okListener, final OnClickListener cancelListener){

        if (hasOkBtn){
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(okStr==null?"":okStr);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (okListener != null) {
                        okListener.onClick(HapAlertDialog.this);
                    }
                    // The dialog is cancelled after the listener runs, so the listener sees a live
                    // dialog; cancel also dismisses it.
                    HapAlertDialog.this.cancel();
                }
            });
        } else {
            okBtn.setVisibility(View.GONE);
        }

        if (hasCancelBtn){
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelStr==null?"":cancelStr);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (cancelListener != null) {
                        cancelListener.onClick(HapAlertDialog.this);
                    }
                    HapAlertDialog.this.cancel();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        // The divider only separates two buttons, so a positive-only dialog shows one button and
        // no line.
        if (hasOkBtn && hasCancelBtn){
            splitLine.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
        }

    }

    public static class Builder{

        private Context context;
        private String positiveButtonStr, negativeButtonStr;
        private boolean hasPositiveButton, hasNegativeButton;
        private OnClickListener positiveBtnListener, negativeBtnListener;
        private String message;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        /**
         * Calling this twice replaces the earlier text and listener. A null listener still shows
         * the button, which then only closes the dialog.
         */
        public Builder setPositiveButton(String text, OnClickListener onClickListener){
            hasPositiveButton = true;
            positiveButtonStr = text;
            positiveBtnListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener onClickListener){
            hasNegativeButton = true;
            negativeButtonStr = text;
            negativeBtnListener = onClickListener;
            return this;
        }

        /**
         * A null message leaves whatever text the layout defines. If neither button was set, both
         * are hidden and the dialog can only be closed by cancelling it, for example with the back
         * key.
         */
        public HapAlertDialog create(){
            HapAlertDialog dialog = new HapAlertDialog(context);

            if (message != null){
                dialog.setMessage(message);
            }

            dialog.setBtn(hasPositiveButton, hasNegativeButton,
                    positiveButtonStr, negativeButtonStr,
                    positiveBtnListener, negativeBtnListener);
            return dialog;
        }

        public HapAlertDialog show(){
            HapAlertDialog dialog = create();
            VdsAgent.showDialog(dialog);
            return dialog;
        }
    }
}
