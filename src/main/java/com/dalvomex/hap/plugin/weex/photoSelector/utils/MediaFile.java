/*
 * Decides whether a path names a video from the text after its last dot, ignoring case.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Media kinds by file extension.
 */
public class MediaFile {
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "3gpp", "3g2", "webm", "mkv",
            "ts", "avi", "mov", "wmv", "asf", "flv", "mpg", "mpeg");

    public static boolean isVideoFileType(String path) {
        int dot = path.lastIndexOf('.');
        // A path with no dot is never a video; "clip.MP4" gives "mp4", which matches.
        return dot >= 0 && VIDEO.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
