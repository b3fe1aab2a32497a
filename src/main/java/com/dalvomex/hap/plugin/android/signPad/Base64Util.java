/*
 * Encodes a bitmap as PNG and returns that data as single-line Base64 text.
 */
package com.dalvomex.hap.plugin.android.signPad;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {

    /** 图片压缩成 PNG（quality 1-100）后的 Base64 文本 */
    public static String bitmap2Base64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument here.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
