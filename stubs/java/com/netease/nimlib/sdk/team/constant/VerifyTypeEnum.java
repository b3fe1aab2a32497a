package com.netease.nimlib.sdk.team.constant;

/** Stand-in for NIM's VerifyTypeEnum: how a team is joined. */
public enum VerifyTypeEnum {
    Free
}
