package com.netease.nim.uikit.common.util.storage;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;

/** Stand-in for the NIM UIKit's storage paths: the app's external files folder (else its files folder)/nim/<kind>. */
public class StorageUtil {
    public static String getWritePath(String fileName, StorageType type) {
        Context c = NimUIKit.getContext();
        File root = c.getExternalFilesDir(null) != null ? c.getExternalFilesDir(null) : c.getFilesDir();
        File dir = new File(root, "nim/" + type.folder);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
