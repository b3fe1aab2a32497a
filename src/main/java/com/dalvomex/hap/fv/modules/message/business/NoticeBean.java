/*
 * Three strings read through getters only; with no setters, other code cannot change them.
 */
package com.dalvomex.hap.fv.modules.message.business;

/**
 * 通知：所属模块名称、标题与内容（HTML）。
 */
public class NoticeBean {

    private String modulename;
    private String notice_title;
    private String notice_content;

    public String getModulename() {
        return modulename;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_content() {
        return notice_content;
    }
}
