/*
 * Two static helpers: one turns a byte count into short text with a unit, the other hands an .apk
 * file to the system installer.
 */
package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /** e.g. 512 -> "512B", 1536 -> "1.5KB", 5242880 -> "5MB". */
    public static String formatFileSizeForDisplay(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB, so 1099511627776 bytes
        // shows as "1024GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Keeps at most two decimals, so 1000000 bytes becomes 976.5625 and prints as "976.56KB".
        return new DecimalFormat("#.##").format(value) + units[unit];
    }

    /** Opens the system installer for a downloaded .apk (through the app's FileProvider on 7.0+). */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie in one of its paths, or getUriForFile throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".cameraFileProvider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
