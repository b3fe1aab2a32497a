/*
 * Holds the user profile returned by MineInterface.getUserInfo as seven string fields, each with a
 * getter and a setter. The getter and setter names keep the field names' underscores and spelling,
 * such as getCu_industy. The class does no parsing or validation, so every value stays exactly as
 * stored.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 用户信息的实体
 */

public class UserInfoMessage {

    private String cu_nick_simple;
    private String cu_nick; //姓名
    private String cu_phone; //手机号
    private String cu_sex; //性别
    private String cu_industy; //行业

    public String getCu_nick_simple() {
        return cu_nick_simple;
    }

    public void setCu_nick_simple(String cu_nick_simple) {
        this.cu_nick_simple = cu_nick_simple;
    }

    public String getCu_phone() {
        return cu_phone;
    }

    public void setCu_phone(String cu_phone) {
        this.cu_phone = cu_phone;
    }

    public String getCu_nick() {
        return cu_nick;
    }

    public void setCu_nick(String cu_nick) {
        this.cu_nick = cu_nick;
    }

    public String getCu_sex() {
        return cu_sex;
    }

    public void setCu_sex(String cu_sex) {
        this.cu_sex = cu_sex;
    }

    public String getCu_industy() {
        return cu_industy;
    }

    public void setCu_industy(String cu_industy) {
        this.cu_industy = cu_industy;
    }

    public String getCu_birthday() {
        return cu_birthday;
    }

    public void setCu_birthday(String cu_birthday) {
        this.cu_birthday = cu_birthday;
    }

    public String getCu_area() {
        return cu_area;
    }

    public void setCu_area(String cu_area) {
        this.cu_area = cu_area;
    }

    /**
     * These two fields are declared after the accessors, which Java allows, and they are still
     * used by getCu_birthday, getCu_area and their setters.
     */
    private String cu_birthday; //生日
    private String cu_area; //地区
}
