/*
 * Shared string constants: four extra keys, plus PORTRAIT and LANDSCAPE as the values paired with
 * the screen-orientation key.
 */
package com.dalvomex.hap.common.weex.constants;

public class WXActivityConstants {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FULLSCREEN = "fullscreen";
    public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";

    public static final String SCREEN_ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "LANDSCAPE";

    public static final String EXTRA_OPTIONS = "options";
}
