/*
 * Wraps a Paho MqttAndroidClient with fixed connect options and a message callback that turns
 * payloads on the client ID topic into app notifications and broadcasts. The constructor builds
 * the client and installs the callback, and connect, subscribe, publish and unsubscribe all go
 * straight to that client. Subscribe and unsubscribe adapt Paho's action listener to
 * SubscribeListener, adding the topic to each callback.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class Mqtt {

    private static final String TAG = Mqtt.class.getName();

    /**
     * mqtt 连接组件
     */
    protected MqttAndroidClient mqttAndroidClient;

    /**
     * context
     */
    private Context mContext;

    /**
     * 连接参数
     */
    private MqttConnectOptions options;

    /**
     * clientID
     */
    private String clientId;

    public Mqtt(final Context context, String url, String userName, String password, String clientId) {

        this.mContext = context;
        this.clientId = clientId;

        options = new MqttConnectOptions();
        // A persistent session: the broker keeps this client ID's subscriptions and queued QoS 1
        // and 2 messages across reconnects.
        options.setCleanSession(false);
        if (!TextUtils.isEmpty(userName)) {
            options.setUserName(userName);
        }
        if (!TextUtils.isEmpty(password)) {
            options.setPassword(password.toCharArray());
        }
        // Connect attempts time out after 10 seconds and keep-alive pings run every 40 seconds;
        // with automatic reconnect off, connectionLost only logs and a new connect call is needed
        // to restore the link.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(40);
        options.setAutomaticReconnect(false);
        try {
            // Memory persistence keeps in-flight message state only for the life of the process.
            mqttAndroidClient = new MqttAndroidClient(context, url, this.clientId, new MemoryPersistence());//初始化连接对象参数
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "create mqtt client error");
        }

        mqttAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.i(TAG, "lost:" + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.i(TAG, "receiveMsg:topic" + topic + ",msg:" + message.toString());
                // Only the topic equal to FusionPush's current client ID is handled; other topics,
                // such as tags subscribed by addTag, are only logged.
                if (topic.equals(FusionPush.getInstance().getClientID())) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(message.toString());
                    } catch (JSONException e) {
                        // A payload that is not JSON is dropped, as on the JPush path.
                        e.printStackTrace();
                        return;
                    }

                    String messageType = "";
                    if (jsonObject.has("messageType")) messageType = jsonObject.getString("messageType");

                    if (messageType.equals("notice")) {
                        // Missing fields fall back to empty text and ID 0, so notices without an
                        // ID share ID 0 and each replaces the last one shown.
                        String messageTitle = "";
                        String messageBody = "";
                        int messageId = 0;
                        if (jsonObject.has("messageTitle")) messageTitle = jsonObject.getString("messageTitle");
                        if (jsonObject.has("messageBody")) messageBody = jsonObject.getString("messageBody");
                        if (jsonObject.has("messageId")) messageId = jsonObject.getInt("messageId");
                        // Unlike the JPush path, the raw payload is passed on unchanged as the
                        // extras.
                        FusionPush.showNotification(mContext, messageId, messageTitle, messageBody, message.toString());
                        Intent broadcast = new Intent();
                        broadcast.setAction(FusionPush.NOTICE_ARRIVED);
                        broadcast.addCategory(context.getPackageName());
                        broadcast.setPackage(context.getPackageName());
                        broadcast.putExtra("extras", message.toString());
                        context.sendBroadcast(broadcast);

                    } else {
                        // Any other or missing messageType is broadcast as a reminder without a
                        // notification.
                        Intent broadcast = new Intent();
                        broadcast.setAction(FusionPush.REMIND_ARRIVED);
                        broadcast.addCategory(context.getPackageName());
                        broadcast.setPackage(context.getPackageName());
                        broadcast.putExtra("extras", message.toString());
                        context.sendBroadcast(broadcast);
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.i(TAG, "msg published");
            }
        });
    }

    /**
     * 与服务器连接
     */
    public void connect(IMqttActionListener listener) {
        try {
            // Asynchronous: the outcome reaches the listener, with the Context passed as user
            // context; an MqttException thrown at call time is only printed.
            mqttAndroidClient.connect(options, mContext, listener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        if (mqttAndroidClient != null) {
            try {
                // Requests a disconnect without waiting for it; the log line follows the request.
                mqttAndroidClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "disconnected");
        }
    }

    /**
     * 发送消息
     *
     * @param topic topic
     * @param msg   msg
     */
    public void publish(String topic, String msg, int qos) {
        MqttMessage mqttMessage = new MqttMessage();
        // The payload uses the platform's default charset; the message is retained, so the broker
        // keeps the last one per topic for later subscribers, and waitForCompletion blocks the
        // caller until delivery at the chosen QoS finishes.
        mqttMessage.setPayload(msg.getBytes());
        mqttMessage.setRetained(true);
        mqttMessage.setQos(qos);

        try {
            IMqttDeliveryToken token = mqttAndroidClient.publish(topic, mqttMessage);
            token.waitForCompletion();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅消息
     *
     * @param topic topic
     * @param qos   qos
     */
    public void subscribe(final String topic, int qos, final SubscribeListener listener) {
        try {
            // The listener must not be null, since both outcomes call it; the topic is passed
            // along so one listener can serve several topics.
            mqttAndroidClient.subscribe(topic, qos, mContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, topic + " subscribe success!");
                    listener.onSuccess(asyncActionToken, topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i(TAG, topic + " subscribe error!");
                    listener.onFailure(asyncActionToken, topic, exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅
     *
     * @param topic topic
     */
    public void unsubscribe(final String topic, final SubscribeListener listener) {
        try {
            // Same adapter as subscribe, reporting the unsubscribe outcome and topic to the
            // listener.
            mqttAndroidClient.unsubscribe(topic, mContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, topic + " subscribe success!");
                    listener.onSuccess(asyncActionToken, topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i(TAG, topic + " subscribe error!");
                    listener.onFailure(asyncActionToken, topic, exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
