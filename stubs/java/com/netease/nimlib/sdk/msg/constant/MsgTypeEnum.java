package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NIM's message types: text, tip (its words in the remote extension's "content"), custom (an attachment). */
public enum MsgTypeEnum {
    text, tip, custom
}
