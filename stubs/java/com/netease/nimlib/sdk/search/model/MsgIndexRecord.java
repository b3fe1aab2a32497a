package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/** Stand-in for NIM's full-text search hit: one session's messages that hold the query, with the newest of them. */
public class MsgIndexRecord implements Serializable {
    private final IMMessage message;
    private final int count;
    private final String query;

    public MsgIndexRecord(IMMessage message, int count, String query) {
        this.message = message;
        this.count = count;
        this.query = query;
    }

    public SessionTypeEnum getSessionType() {
        return message.getSessionType();
    }

    public String getSessionId() {
        return message.getSessionId();
    }

    public int getCount() {
        return count;
    }

    public IMMessage getMessage() {
        return message;
    }

    public String getQuery() {
        return query;
    }
}
