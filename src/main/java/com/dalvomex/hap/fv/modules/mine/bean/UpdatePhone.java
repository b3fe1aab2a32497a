/*
 * Public-field request body posted by MineInterface.updatePhone, carrying the phone number, SMS
 * code and SMS token.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 更改手机号
 */

public class UpdatePhone {

    public String phoneNumber;

    public String sms;

    public String smsStoken;
}
