/*
 * A read-only holder; isread is an int, so a reply without it reads 0.
 */
package com.dalvomex.hap.fv.modules.task.business;

/**
 * 任务页顶部的最新通知公告：内容与是否已读（1 已读）。
 */
public class MessageData {

    private String content;
    private int isread;

    public String getContent() {
        return content;
    }

    public int getIsread() {
        return isread;
    }
}
