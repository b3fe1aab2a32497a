/*
 * Shows a progress dialog whose loading text cycles through zero to three dots. Showing the dialog
 * starts a Timer that ticks every 500 ms on a background thread, and each tick sends its step to
 * handler, which updates loadTV on the thread that created the dialog. Cancelling or dismissing
 * stops the timer and resets tickCount, so the next show starts again from the first step with a
 * fresh Timer.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class HapProgressDialog extends Dialog{

    private String title, message;
    private TextView titleTV, messageTV, loadTV;
    private Timer timer;
    private TimerTask timerTask;

    public HapProgressDialog(@NonNull Context context) {
        super(context, R.style.dialog_progress);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_progress_hap, null);
        titleTV = (TextView) layout.findViewById(R.id.titleTV);
        messageTV = (TextView) layout.findViewById(R.id.messageTV);
        loadTV = (TextView) layout.findViewById(R.id.loadTV);
        setContentView(layout);
        // Both listeners stop the timer. A cancelled Timer cannot be scheduled again, which is why
        // onShow builds a new one each time.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (timer != null){
                    timer.cancel();
                    tickCount = 0;
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null){
                    timer.cancel();
                    tickCount = 0;
                }
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks do nothing until setMessage has been given a non-null message, so
                        // a dialog without a message shows no dot animation.
                        if (message != null){
                            tickCount++;
                            Message msg = new Message();
                            // tickCount runs 1, 2, 3, 4, 5, so msg.what cycles 1, 2, 3, 0, 1: one,
                            // two and three dots, then empty.
                            msg.what = tickCount%4;
                            handler.sendMessage(msg);
                        }
                    }
                };
                // The first tick comes 500 ms after the dialog is shown, then one every 500 ms.
                timer.schedule(timerTask, 500, 500);
            }
        });
    }

    /**
     * The title view is made visible only here, so a dialog that never gets a title keeps the
     * visibility the layout gives it.
     */
    public void setTitle(String title){
        this.title = title;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(title);
    }

    public void setMessage(String message){
        this.message = message;
        messageTV.setText(message);
    }

    private int tickCount;

    /**
     * The handler is created while the dialog is constructed, so it is bound to that thread's
     * Looper. Timer ticks run on another thread and must go through it to change loadTV.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    loadTV.setText("");
                    break;
                case 1:
                    loadTV.setText(".");
                    break;
                case 2:
                    loadTV.setText("..");
                    break;
                case 3:
                    loadTV.setText("...");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
