package com.netease.nim.uikit.common.util.file;

/** Stand-in for the NIM UIKit's file-name helper. */
public class FileUtil {
    /** The part of the file name after its last dot ("" when none). */
    public static String getExtensionName(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }
}
