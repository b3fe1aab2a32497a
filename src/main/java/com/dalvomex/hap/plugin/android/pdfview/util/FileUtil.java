/*
 * Copies a bundled asset to destPath in 8 KB chunks; FileOutputStream overwrites any existing file
 * there. Both streams are closed even when copying fails.
 */
package com.dalvomex.hap.plugin.android.pdfview.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** 把 assets 中的 assetName 复制到 destPath */
    public static void copyAsset(Context context, String assetName, String destPath) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(destPath);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, and the loop stops on any result that is not
                // positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The input is still closed by the outer finally even if closing the output
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
