/*
 * initImageLoader takes a Context but does no work.
 */
package com.dalvomex.hap.common.weex;

import android.content.Context;

public class ImageLoaderUtil {
    public static void initImageLoader(Context context){
    }
}
