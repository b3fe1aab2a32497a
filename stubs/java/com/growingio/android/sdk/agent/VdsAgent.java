/*
 * Stand-in for GrowingIO's analytics agent (not served). The app's code was instrumented to pass its
 * clicks and shows through this class: the show methods really show what they are given, because the
 * code shows toasts, dialogs and popups only through them; the event hooks record nothing.
 */
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

public class VdsAgent {

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static AlertDialog showAlertDialogBuilder(AlertDialog.Builder builder) {
        return builder.show();
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public static void onClick(Object receiver, View view) {
    }

    public static void onClick(Object receiver, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object receiver, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object receiver, CompoundButton button, boolean isChecked) {
    }

    public static void onNewIntent(Object receiver, Intent intent) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
