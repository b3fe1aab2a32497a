/*
 * Shows toasts with a custom text layout, placed at the bottom centre and raised 64 dp, for a
 * short or long duration. Both public methods go through the private show, which displays the
 * toast with VdsAgent.showToast.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class IToast {
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        textView.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dip2px(context, 64));
        toast.setDuration(duration);
        toast.setView(textView);
        VdsAgent.showToast(toast);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 64 dp at density 2.75 gives 176.5,
     * which is stored as 176.
     */
    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
