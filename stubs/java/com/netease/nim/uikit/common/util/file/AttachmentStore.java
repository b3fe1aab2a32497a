package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the NIM UIKit's file store: copies a file, making the target's folder. */
public class AttachmentStore {
    /** Returns the bytes copied, or -1 on failure. */
    public static long copy(String src, String dst) {
        File to = new File(dst);
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            long n = 0;
            for (int r; (r = in.read(buf)) > 0; n += r) out.write(buf, 0, r);
            return n;
        } catch (Exception e) {
            return -1;
        }
    }
}
