/* Stand-in for Stetho, a debug inspector (not served): attaching it does nothing here. */
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
