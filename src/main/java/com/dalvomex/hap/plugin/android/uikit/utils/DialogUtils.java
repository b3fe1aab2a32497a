package com.dalvomex.hap.plugin.android.uikit.utils;

import com.dalvomex.hap.plugin.android.uikit.R;

public class DialogUtils {

    /**
     * Window theme shared by the kit's dialogs: no title, transparent window, dimmed background.
     */
    public static int getStyle() {
        return R.style.hap_dialog;
    }
}
