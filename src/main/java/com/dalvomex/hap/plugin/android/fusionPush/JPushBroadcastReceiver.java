/*
 * Handles JPush custom messages: it keeps only those whose extras carry this device's client ID,
 * wraps them in one JSON string and rebroadcasts them within the app, as NOTICE_ARRIVED with a
 * system notification when messageType is "notice" and as REMIND_ARRIVED otherwise.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            String title = bundle.getString("cn.jpush.android.TITLE");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String jsonExtras = bundle.getString("cn.jpush.android.EXTRA");

            try {
                // Any JSON error, from unparsable extras or a missing or non-integer messageId,
                // drops the message; the catch only prints it.
                JSONObject jsonObj = new JSONObject(jsonExtras);
                String alias = "";
                if (jsonObj.has("clientId")) alias = jsonObj.getString("clientId");

                // Messages whose clientId differs from FusionPush's current client ID are ignored.
                if (alias.equals(FusionPush.getInstance().getClientID())) {
                    // The wrapper repeats title, body, ID and client ID beside the full extras
                    // object, e.g. {"messageTitle":...,"extras":{...}}; this string is what
                    // listeners and the notification tap receive.
                    JSONObject json = new JSONObject();
                    json.put("messageTitle", title);
                    json.put("messageBody", message);
                    json.put("messageId", jsonObj.getInt("messageId"));
                    json.put("clientId", jsonObj.getString("clientId"));
                    json.put("extras", jsonObj);

                    String extras = json.toString();

                    String messageType = "";
                    if (jsonObj.has("messageType")) messageType = jsonObj.getString("messageType");

                    // A missing or different messageType counts as a reminder, which is broadcast
                    // without a notification.
                    if (messageType.equals("notice")) {
                        int messageId = jsonObj.getInt("messageId");
                        FusionPush.showNotification(context, messageId, title, message, extras);
                        Intent broadcast = new Intent();
                        broadcast.setAction(FusionPush.NOTICE_ARRIVED);
                        broadcast.addCategory(context.getPackageName());
                        broadcast.setPackage(context.getPackageName());
                        broadcast.putExtra("extras", extras);
                        context.sendBroadcast(broadcast);
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(FusionPush.REMIND_ARRIVED);
                        broadcast.addCategory(context.getPackageName());
                        broadcast.setPackage(context.getPackageName());
                        broadcast.putExtra("extras", extras);
                        context.sendBroadcast(broadcast);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
