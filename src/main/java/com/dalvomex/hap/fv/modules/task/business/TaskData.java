/*
 * Holds one work-task entry, as returned in the task list endpoint's pages and stored as JSON in
 * the task list cache, with a getter and a setter for each field.
 */
package com.dalvomex.hap.fv.modules.task.business;

public class TaskData {
    String task_title;
    String task_card;
    String task_detail;
    private String task_catg;
    /**
     * moudlecode and mfunccode pick the detail page to open and go into its query string; dataid
     * is sent there as editId.
     */
    private String moudlecode;
    private String mfunccode;
    private String task_catg_name;
    private Long dataid;
    String url;

    /**
     * Parameter order differs from field order: task_catg_name and task_card come last, so callers
     * must follow this signature rather than the field list.
     */
    public TaskData(String task_title, String task_detail, String task_catg,String moudlecode,String mfunccode,Long dataid,String url,String task_catg_name,String task_card) {
        this.task_title = task_title;
        this.task_detail = task_detail;
        this.task_catg = task_catg;
        this.moudlecode = moudlecode;
        this.mfunccode = mfunccode;
        this.dataid = dataid;
        this.url = url;
        this.task_catg_name = task_catg_name;
        this.task_card = task_card;
    }

    /**
     * Leaves every field null.
     */
    public TaskData() {

    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_detail() {
        return task_detail;
    }

    public void setTask_detail(String task_detail) {
        this.task_detail = task_detail;
    }

    public String getTask_catg() {
        return task_catg;
    }

    public void setTask_catg(String task_catg) {
        this.task_catg = task_catg;
    }

    public String getMoudlecode() {
        return moudlecode;
    }

    public void setMoudlecode(String moudlecode) {
        this.moudlecode = moudlecode;
    }

    public String getMfunccode() {
        return mfunccode;
    }

    public void setMfunccode(String mfunccode) {
        this.mfunccode = mfunccode;
    }

    public Long getDataid() {
        return dataid;
    }

    public void setDataid(Long dataid) {
        this.dataid = dataid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTask_catg_name() {
        return task_catg_name;
    }

    public void setTask_catg_name(String task_catg_name) {
        this.task_catg_name = task_catg_name;
    }

    public String getTask_card() {
        return task_card;
    }

    public void setTask_card(String task_card) {
        this.task_card = task_card;
    }
}
