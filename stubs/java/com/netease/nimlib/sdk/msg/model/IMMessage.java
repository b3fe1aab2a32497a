package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for NIM's message. Each account's store keeps its own copy: a P2P message's session id is the other
 * party, so the sender's and the recipient's copies differ there and share the uuid.
 */
public class IMMessage implements Serializable, Cloneable {
    private final String uuid = UUID.randomUUID().toString();
    private final String fromAccount = NIMClient.getAccount();
    private final long time = System.currentTimeMillis();
    private String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    private Map<String, Object> remoteExtension;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTime() {
        return time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public boolean isIn(String sessionId, SessionTypeEnum type) {
        return sessionType == type && this.sessionId.equals(sessionId);
    }

    /** The copy another account's store keeps, under that account's session id. */
    public IMMessage copyFor(String sessionId) {
        try {
            // clone() is shallow, so every store's copy shares one remote extension map and
            // attachment, and a change to that map shows in all of them; NIM's receivers each
            // decode a message of their own.
            IMMessage m = (IMMessage) clone();
            m.sessionId = sessionId;
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
