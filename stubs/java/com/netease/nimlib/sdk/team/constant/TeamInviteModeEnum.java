package com.netease.nimlib.sdk.team.constant;

/** Stand-in for NIM's TeamInviteModeEnum: who may invite to a team. */
public enum TeamInviteModeEnum {
    All
}
