/*
 * A mutable key/value pair; PersonInfoAdapter writes getKey into tvKey and getValue into tvValue.
 */
package com.dalvomex.hap.fv.modules.message.business;

/**
 * 个人详情的一项：名称（姓名、部门、邮箱）与值。
 */
public class PersonInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
