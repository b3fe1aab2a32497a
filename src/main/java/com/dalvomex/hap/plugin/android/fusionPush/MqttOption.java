/*
 * Has getters only and no setters or constructor arguments, so an instance built with new has all
 * three fields null.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

/**
 * MQTT 推送服务器的连接参数：地址、用户名、密码（用户名与密码可为空）。
 */
public class MqttOption {

    private String url;
    private String userName;
    private String password;

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
