/*
 * Fronts two push channels, JPush and an MQTT broker, behind one singleton driven by init, stop,
 * resume, tag and logout calls. init must run first: it records the requested channels, uses the
 * client ID as both the JPush alias and the MQTT topic, and sets the flag that the other control
 * methods check. The MQTT stop state lives in SharedPreferences, so a stop survives restarts and
 * init skips connecting while it is set. The static showNotification is shared by the JPush
 * receiver and the MQTT callback, and tapping its notification is broadcast as NOTICE_CLICKED.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.growingio.android.sdk.agent.VdsAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class FusionPush {
    /**
     * Broadcast actions; each is sent with the app's package as both category and target package,
     * so only this app's receivers get it.
     */
    public static final String NOTICE_ARRIVED = "com.dalvomex.hap.plugin.fusionPushLib.NOTICE_ARRIVED";
    public static final String NOTICE_CLICKED = "com.dalvomex.hap.plugin.fusionPushLib.NOTICE_CLICKED";
    public static final String REMIND_ARRIVED = "com.dalvomex.hap.plugin.fusionPushLib.REMIND_ARRIVED";

    private static final String TAG = "FusionPush";

    /**
     * Values accepted in init's pushTypes list; any other value falls to the default branch and is
     * ignored.
     */
    public static final int JPUSH = 0;
    public static final int EMQ = 1;

    /**
     * instance
     */
    private static FusionPush instance;

    /**
     * Context
     */
    private Context mContext;

    /**
     * clientID
     */
    private String mClientID;

    /**
     * has jpush service ?
     */
    private boolean hasJPush;

    /**
     * has emq service ?
     */
    private boolean hasEMQ;

    /**
     * is init ?
     */
    private boolean isInit;

    /**
     * this device tags
     */
    private Set<String> tags;

    /**
     * emqtt
     */
    private Mqtt mqtt;

    private FusionPush() {
    }

    /**
     * Lazily creates the single instance; the lock is taken only while it is still null, and the
     * second check stops two threads that both saw null from each creating one.
     */
    public static FusionPush getInstance() {
        if (instance == null) {
            synchronized (FusionPush.class) {
                if (instance == null) {
                    instance = new FusionPush();
                }
            }
        }
        return instance;
    }

    /**
     * init
     *
     * @param pushTypes  the push services to open
     * @param mqttOption the mqtt option
     * @param clientId   client Id
     */
    public void init(Context context, List<Integer> pushTypes, MqttOption mqttOption, String clientId) {
        // The client ID becomes the JPush alias and the MQTT topic, and both receivers compare
        // incoming messages against it through getClientID.
        mContext = context;
        mClientID = clientId;
        // Each requested type only sets its flag and starts its channel; the flags are never set
        // back to false, so a later init call adds channels without removing earlier ones.
        for (int pushType : pushTypes) {
            switch (pushType) {
                case JPUSH:
                    hasJPush = true;
                    JPushInterface.init(mContext);
                    // The alias is registered only while JPush is not stopped; resumePush
                    // registers it again after a resume.
                    if (!JPushInterface.isPushStopped(mContext)) {
                        JPushInterface.setAlias(mContext, 0, mClientID);
                    }
                    break;
                case EMQ:
                    hasEMQ = true;
                    // The MQTT client ID joins the app client ID and the device's ANDROID_ID, e.g.
                    // client "u1" on a device with ID "abc" connects as "u1/abc", so each device
                    // gets its own broker session while all of them subscribe to topic "u1".
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    mqtt = new Mqtt(context, mqttOption.getUrl(), mqttOption.getUserName(), mqttOption.getPassword(), clientId + "/" + androidId);
                    // Skips connecting when stopPush has saved the stopped flag, which also holds
                    // after a restart.
                    if (!isEmqStoped(mContext)) {
                        mqtt.connect(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.i(TAG, "connected");

                                // Subscribes to the topic equal to the client ID at QoS 2 (exactly
                                // once); Mqtt's message callback acts only on that topic.
                                mqtt.subscribe(mClientID, 2, new SubscribeListener() {
                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken, String topic) {
                                        Log.i(TAG, "subscribe " + mClientID + " success!!");
                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, String topic, Throwable exception) {
                                        Log.i(TAG, "subscribe " + mClientID + " failed!! " + (exception != null ? "exception : " + exception.toString() : ""));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.i(TAG, "connect error:" + (exception != null ? exception.toString() : ""));
                                // On connection failure the user also sees a short toast, shown
                                // through VdsAgent, besides the log line.
                                Toast toast = Toast.makeText(mContext, "推送服务连接失败", Toast.LENGTH_SHORT);
                                VdsAgent.showToast(toast);
                            }
                        });
                    }
                default:

                    break;
            }
        }
        // Set even when pushTypes is empty or none of its values matched; until it is true,
        // stopPush, resumePush, addTag and logoutPush do nothing and isPushStoped returns true.
        isInit = true;
    }

    /**
     * stop push service
     */
    public void stopPush() {
        if (isInit) {
            if (hasJPush) {
                JPushInterface.stopPush(mContext);
            }
            if (hasEMQ) {
                // The flag is written before disconnecting so that init after a restart does not
                // reconnect; the check makes a second stopPush do nothing.
                if (!isEmqStoped(mContext)) {
                    setEmqStutas(mContext, true);
                    mqtt.disConnect();
                }
            }
        }
    }

    /**
     * resume push service
     */
    public void resumePush() {
        if (isInit) {
            if (hasJPush) {
                // After resuming, the alias is set again so the device is still addressed by the
                // client ID.
                JPushInterface.resumePush(mContext);
                JPushInterface.setAlias(mContext, 0, mClientID);
            }
            if (hasEMQ) {
                // Reconnects only if a stop was recorded, clearing the flag first, then subscribes
                // to the client ID topic the same way init does.
                if (isEmqStoped(mContext)) {
                    setEmqStutas(mContext, false);
                    mqtt.connect(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.i(TAG, "connected");

                            mqtt.subscribe(mClientID, 2, new SubscribeListener() {
                                @Override
                                public void onSuccess(IMqttToken asyncActionToken, String topic) {
                                    Log.i(TAG, "subscribe " + mClientID + " success!!");
                                }

                                @Override
                                public void onFailure(IMqttToken asyncActionToken, String topic, Throwable exception) {
                                    Log.i(TAG, "subscribe " + mClientID + " failed!!" + (exception != null ? "exception : " + exception.toString() : ""));
                                }
                            });
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.i(TAG, "connect error:" + exception);
                            Toast toast = Toast.makeText(mContext, "推送服务连接失败", Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }
                    });
                }
            }
        }
    }

    /**
     * add tags
     *
     * @param tag the tag to add
     */
    public void addTag(String tag) {
        if (isInit) {
            if (hasJPush) {
                // Tags accumulate in this set and the whole set is sent on each call, because
                // setTags replaces the device's tags; the device therefore holds every tag added
                // since init or the last logout, and a duplicate just resends the same set.
                if (tags == null) {
                    tags = new HashSet<>();
                }
                tags.add(tag);
                JPushInterface.setTags(mContext, 1, tags);
            }
            if (hasEMQ) {
                // For MQTT a tag becomes a topic subscribed at QoS 2; success or failure is only
                // logged.
                mqtt.subscribe(tag, 2, new SubscribeListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken, String topic) {
                        Log.i(FusionPush.class.getName(), "EMQ : set TAG successed");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, String topic, Throwable exception) {
                        Log.e(FusionPush.class.getName(), "EMQ : set TAG failed");
                    }
                });
            }
        }
    }

    /**
     * logout push
     */
    public void logoutPush() {
        if (isInit) {
            if (hasJPush) {
                // Sequence numbers 0 and 1 match those used by setAlias and setTags; dropping the
                // local set makes the next addTag start from an empty set.
                JPushInterface.deleteAlias(mContext, 0);
                JPushInterface.cleanTags(mContext, 1);
                tags = null;
            }
            if (hasEMQ) {
                // Only a running MQTT client is disconnected, closed and dropped; if push was
                // stopped, the client object is kept.
                if (!isEmqStoped(mContext)) {
                    mqtt.disConnect();
                    mqtt.mqttAndroidClient.close();
                    mqtt = null;
                }
            }
        }
    }

    /**
     * is FusionPush init?
     *
     * @return isInit
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * is push stoped ?
     *
     * @return if push stoped return true
     */
    public boolean isPushStoped() {
        // Starts from true, so the result is true before init or when no channel is enabled. It
        // turns false only when some enabled channel is running, e.g. JPush stopped and MQTT
        // running gives 2 enabled and 1 stopped, so false.
        boolean result = true;
        int enabledCount = 0;
        int stopedCount = 0;

        if (isInit) {
            if (hasJPush) {
                enabledCount += 1;
                if (JPushInterface.isPushStopped(mContext)) stopedCount += 1;
            }
            if (hasEMQ) {
                enabledCount += 1;
                if (isEmqStoped(mContext)) stopedCount += 1;
            }

            if (enabledCount != stopedCount) {
                result = false;
            }
        }

        return result;
    }

    /**
     * get clientId
     *
     * @return clientId
     */
    public String getClientID() {
        return mClientID;
    }

    /**
     * show Notification
     *
     * @param context    Context
     * @param messageId  messageId
     * @param messageTitle messageTitle
     * @param messageBody  messageBody
     * @param extras     this broad cast extras
     * @return the message id
     */
    public static int showNotification(Context context, int messageId, String messageTitle, String messageBody, String extras) {
        // The application's icon is used as the small icon; if the package lookup fails, icon
        // stays 0.
        PackageManager pm = context.getPackageManager();
        int icon = 0;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            icon = info.icon;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Tapping the notification sends this broadcast, limited to the app's own package, with
        // the given extras under "content".
        Intent intent = new Intent();
        intent.setAction(NOTICE_CLICKED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("content", extras);
        // The request code is the message id, so each notification has its own PendingIntent and
        // a tap delivers that notification's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // from Android 8.0 a notification is shown only in a channel
            // Creating a channel whose ID already exists is allowed, so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel("fusionPush", "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The builder uses the same channel ID; DEFAULT_ALL applies the default sound, vibration
        // and lights, and auto-cancel removes the notification once tapped.
        Notification notify = new NotificationCompat.Builder(context, "fusionPush")
                .setSmallIcon(icon)
                .setContentTitle(messageTitle)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(messageBody)
                .build();
        // Notifying with an ID that is already shown replaces that notification; the same ID is
        // returned to the caller.
        manager.notify(messageId, notify);
        return messageId;
    }

    /**
     * save emq push status in sharedPreferences
     *
     * @param isEmqStoped stauts
     */
    private void setEmqStutas(Context context, boolean isEmqStoped) {
        // Stores the MQTT stopped flag under "pushStatus" in the "FusionPush" preferences; apply
        // writes to disk asynchronously, but later reads in this process see the new value at
        // once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("FusionPush", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("pushStatus", isEmqStoped);
        editor.apply();
    }

    /**
     * return emq push status
     *
     * @param context Context
     * @return emq push status
     */
    private boolean isEmqStoped(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FusionPush", Context.MODE_PRIVATE);
        // Defaults to false, so MQTT counts as running until stopPush has recorded otherwise.
        boolean pushStatus = sharedPreferences.getBoolean("pushStatus", false);
        return pushStatus;
    }
}
