package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NIM's session types: a chat with one account, or a team's chat. */
public enum SessionTypeEnum {
    P2P, Team
}
