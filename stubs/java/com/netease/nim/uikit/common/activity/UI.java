package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Stand-in for the NIM UIKit's base activity: sets up a title bar and shows or hides the soft keyboard. */
public abstract class UI extends AppCompatActivity {

    public Toolbar setToolBar(int toolbarId, ToolBarOptions options) {
        Toolbar toolbar = findViewById(toolbarId);
        if (options.titleId != 0) toolbar.setTitle(options.titleId);
        if (options.navigateId != 0) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        return toolbar;
    }

    protected void showKeyboard(boolean show) {
        View v = getCurrentFocus();
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) imm.showSoftInput(v, 0);
        else imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
