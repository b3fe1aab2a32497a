package com.netease.nimlib.sdk.uinfo.model;

/** Stand-in for NIM's user info: an IM account and its display name. */
public interface UserInfo {
    String getAccount();

    String getName();
}
