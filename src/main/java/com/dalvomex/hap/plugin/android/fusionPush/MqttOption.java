package com.dalvomex.hap.plugin.android.fusionPush;

/**
 * MQTT broker settings for the EMQ push: its URL (e.g. tcp://host:1883) and an optional user and
 * password.
 */
public class MqttOption {

    private final String url, userName, password;

    public MqttOption(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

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
