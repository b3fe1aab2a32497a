/*
 * Gets, removes and clears bitmaps keyed by an integer frame.
 */
package com.dalvomex.hap.plugin.android.pdfview.adapter;

import android.graphics.Bitmap;

public interface BitmapContainer {
    Bitmap get(int frame);

    void remove(int frame);

    void clear();
}
