/*
 * Holds one saved login; its values are fixed by the constructor and only read back through
 * getters.
 */
package com.dalvomex.hap.fv.login.business;

/**
 * 一条登录记录：手机号、昵称、登录时间、全名。
 */
public class HistoryInfo {

    private String phone;
    private String name;
    private long time;
    private String fullName;

    /**
     * Three of the four arguments are Strings, so swapping phone, name or fullName still compiles.
     */
    public HistoryInfo(String phone, String name, long time, String fullName) {
        this.phone = phone;
        this.name = name;
        this.time = time;
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getFullName() {
        return fullName;
    }
}
