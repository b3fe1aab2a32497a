/*
 * Plain holder for one password string, read and written through its public field.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 确认密码前面
 */

public class AffirmPassWord {
    public String password;
}
