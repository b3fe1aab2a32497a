package com.dalvomex.hap.plugin.weex.nfc;

import android.os.Build;

/**
 * Card id helpers of the NFC readers.
 */
public class NFCReader {

    /** The tag id as upper-case hex, in the order read or, with reverse, last byte first. */
    public static String readCardId(byte[] id, boolean reverse) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < id.length; i++) {
            sb.append(String.format("%02X", id[reverse ? id.length - 1 - i : i]));
        }
        return sb.toString();
    }

    /** Whether this Android version can read tags (API 10 and up). */
    public static boolean nfcReadCardEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
