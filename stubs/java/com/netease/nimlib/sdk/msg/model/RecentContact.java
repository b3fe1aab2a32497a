package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Stand-in for NIM's recent contact: one session of the logged-in account, its newest message and unread count. */
public class RecentContact {
    private final IMMessage last;
    private final int unread;

    public RecentContact(IMMessage last, int unread) {
        this.last = last;
        this.unread = unread;
    }

    public String getContactId() {
        return last.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return last.getSessionType();
    }

    public String getRecentMessageId() {
        return last.getUuid();
    }

    public int getUnreadCount() {
        return unread;
    }

    public String getFromAccount() {
        return last.getFromAccount();
    }

    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    public String getContent() {
        return last.getContent();
    }

    public MsgAttachment getAttachment() {
        return last.getAttachment();
    }

    public long getTime() {
        return last.getTime();
    }
}
