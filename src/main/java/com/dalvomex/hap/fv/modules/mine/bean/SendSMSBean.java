/*
 * Public-field holder pairing a phone number with a captcha string.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 发送短信
 */

public class SendSMSBean {
    public String phoneNumber;
    public String captcha;
}
