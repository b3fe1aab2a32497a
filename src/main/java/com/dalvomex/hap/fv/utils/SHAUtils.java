/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as a 64-character
 * lowercase hex string. Equal input always gives equal output.
 */
package com.dalvomex.hap.fv.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 摘要，结果为小写十六进制字符串（密码在发送前如此处理）。
 */
public class SHAUtils {

    public static String sha256Encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned before formatting, and %02x pads it to
                // two digits. For example, byte -1 becomes "ff" and byte 10 becomes "0a", so every
                // byte adds exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this exception is wrapped as an
            // unchecked one instead of being passed on to callers.
            throw new IllegalStateException(e);
        }
    }
}
