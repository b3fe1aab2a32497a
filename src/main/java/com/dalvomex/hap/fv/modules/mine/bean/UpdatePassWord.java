/*
 * Public-field request body of old password, new password and phone, posted by
 * MineInterface.updatePassWord.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 更改密码
 */

public class UpdatePassWord {
    public String oldPwd;
    public String newPwd;
    public String MinePhone;
}
