/*
 * A mutable pair with setters for both fields, so filter entries can be built in code as well as
 * read.
 */
package com.dalvomex.hap.fv.modules.message.business;

/**
 * 通知筛选项：模块编码（空为所有通知）与名称。
 */
public class NoticeListBean {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
