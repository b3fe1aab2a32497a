/*
 * Holds the IM account in a static field, set through setAccount.
 */
package com.dalvomex.hap.fv.im;

/**
 * 当前登录的 IM 账号（小写）。
 */
public class IMCache {

    private static String account;

    public static void setAccount(String account) {
        IMCache.account = account;
    }
}
