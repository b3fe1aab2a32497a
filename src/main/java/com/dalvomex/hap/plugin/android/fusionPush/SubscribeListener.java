/*
 * Callback for the outcome of an MQTT subscribe or unsubscribe, told which topic it concerns.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface SubscribeListener {

    public void onSuccess(IMqttToken asyncActionToken, String topic);

    public void onFailure(IMqttToken asyncActionToken, String topic, Throwable exception);
}
