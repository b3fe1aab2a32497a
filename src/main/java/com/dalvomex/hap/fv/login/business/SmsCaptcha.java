/*
 * Reply of sendSMS, read through getters only. Its smsStoken matches the smsStoken field of
 * SendSMSBody and the smsStoken query parameter of verifySms.
 */
package com.dalvomex.hap.fv.login.business;

/**
 * 发送短信验证码的结果：短信令牌、是否已发送、是否需先做图片验证、错误信息与重发间隔（秒）。
 */
public class SmsCaptcha {

    private String smsStoken;
    private boolean success;
    private boolean needCaptcha;
    private String errorMsg;
    /**
     * Reads 0 when the reply omits it.
     */
    private int interval;

    public String getSmsStoken() {
        return smsStoken;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getNeedCaptcha() {
        return needCaptcha;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getInterval() {
        return interval;
    }
}
