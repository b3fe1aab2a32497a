/*
 * Holds one Bitmap in a static field shared across the process, initially null.
 */
package com.dalvomex.hap.plugin.android.cameraKit2;

import android.graphics.Bitmap;

class MyBitmap {
    public static Bitmap bitmap = null;
}
