/*
 * Reply of gotImageCaptcha; both values have getters only and cannot be set from code.
 */
package com.dalvomex.hap.fv.login.business;

/**
 * 登录图片验证码：令牌与 Base64 编码的图片。
 */
public class ImageCaptcha {

    private String captchaStoken;
    private String captcha;

    public String getCaptchaStoken() {
        return captchaStoken;
    }

    public String getCaptcha() {
        return captcha;
    }
}
