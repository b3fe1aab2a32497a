package com.netease.nimlib.sdk.team.constant;

/** Stand-in for NIM's TeamBeInviteModeEnum: whether an invitee must agree. */
public enum TeamBeInviteModeEnum {
    NoAuth
}
