/*
 * One entry of the getIndustry reply, exposing its code and name read-only.
 */
package com.dalvomex.hap.fv.login.business;

/**
 * 行业字典项：编码与名称。
 */
public class IndustryDict {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
