package com.netease.nimlib.sdk.team.constant;

/** Stand-in for NIM's TeamFieldEnum: the fields of a new team. */
public enum TeamFieldEnum {
    Name, VerifyType, InviteMode, BeInviteMode
}
