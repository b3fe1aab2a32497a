/*
 * Generic response envelope with getters only. status is boxed, so callers comparing it must allow
 * for null.
 */
package com.dalvomex.hap.plugin.android.netkit;

/**
 * 服务器统一返回格式：{status, data, message:{message, messageLevel}}，status 3200 为成功。
 */
public class ResultData<T> {

    private Integer status;
    private T data;
    private Message message;

    public Integer getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Nested message with its text and its level, both plain strings.
     */
    public static class Message {
        private String message;
        private String messageLevel;

        public String getMessage() {
            return message;
        }

        public String getMessageLevel() {
            return messageLevel;
        }
    }
}
