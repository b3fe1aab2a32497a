package com.dalvomex.hap.plugin.android.pdfview.util;

import android.view.View;

/**
 * A click listener that does nothing.
 */
public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener() {

    }


    /**
     * Does nothing, but setting it still makes the view clickable and consumes taps.
     */
    @Override
    public void onClick(View view) {

    }
}
