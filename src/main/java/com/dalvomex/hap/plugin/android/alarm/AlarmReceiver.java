/*
 * Handles the broadcast an AlarmFunction alarm fires. It first removes the alarm from the module's
 * stored id set, then posts a notification with the alarm's title and content. Tapping the
 * notification opens the app's launch activity.
 */
package com.dalvomex.hap.plugin.android.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fires an alarm of AlarmFunction: shows its title and content as a notification that opens the
 * app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id and module come from the extras AlarmFunction put on the intent.
        int id = intent.getIntExtra("id", 0);
        // Once the alarm is forgotten, a later removeTask for the module no longer tries to cancel
        // this already-fired alarm.
        AlarmFunction.getInstance().done(intent.getStringExtra("module"), id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel. Creating an existing channel
            // again leaves it unchanged, so doing this on every alarm is harmless.
            manager.createNotificationChannel(new NotificationChannel("alarm", "提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        // When the package has no launch activity, open is null and the notification has no tap
        // action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notify = new NotificationCompat.Builder(context, "alarm")
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(open == null ? null : PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // The tag "alarm" plus the id identify the notification, so each alarm gets its own entry.
        manager.notify("alarm", id, notify);
    }
}
