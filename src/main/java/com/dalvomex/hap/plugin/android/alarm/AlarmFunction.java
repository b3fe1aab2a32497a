package com.dalvomex.hap.plugin.android.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Reminders set by the app's modules: each alarm fires AlarmReceiver at its time, which shows its
 * title and content as a notification. The alarms of each module are kept in the preferences file
 * "alarm" (module -> alarm ids), so removeTask can cancel them after a restart too.
 */
public class AlarmFunction {

    private static final AlarmFunction instance = new AlarmFunction();
    private Context context;

    public static AlarmFunction getInstance() {
        return instance;
    }

    /** Called once by the application. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets an alarm of the module at triggerAtMillis (wall clock) and returns its id. */
    public int add(String module, long triggerAtMillis, String title, String content) {
        SharedPreferences sp = prefs();
        int id = sp.getInt("", 0) + 1; // key "": the last id given
        Set<String> ids = new HashSet<>(sp.getStringSet(module, new HashSet<String>()));
        ids.add(String.valueOf(id));
        sp.edit().putInt("", id).putStringSet(module, ids).apply();
        Intent intent = intent(module, id).putExtra("title", title).putExtra("content", content);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
        return id;
    }

    /** Cancels every alarm the module has set. */
    public void removeTask(String module) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs().getStringSet(module, new HashSet<String>())) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent(module, Integer.parseInt(id)), PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
            pi.cancel();
        }
        prefs().edit().remove(module).apply();
    }

    /** Forgets an alarm that has fired. */
    void done(String module, int id) {
        Set<String> ids = new HashSet<>(prefs().getStringSet(module, new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs().edit().putStringSet(module, ids).apply();
    }

    /** The alarm's broadcast; its data keeps the alarms apart. */
    private Intent intent(String module, int id) {
        return new Intent(context, AlarmReceiver.class)
                .setData(Uri.parse("alarm://" + id))
                .putExtra("module", module).putExtra("id", id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
    }
}
