/*
 * Stand-in for the JPush SDK's entry point (JPush is not served). It keeps this device's alias, tags and the
 * stopped flag in its own SharedPreferences file "jpush", so they outlast a restart as the SDK's do. It has no
 * push cloud and delivers nothing by itself: a push reaches the app as the broadcast
 * cn.jpush.android.intent.MESSAGE_RECEIVED (extras cn.jpush.android.TITLE, MESSAGE, EXTRA).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Nothing to connect to: the kept state is read when used. */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        sp(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        sp(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return sp(context).getBoolean("stopped", false);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sp(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        sp(context).edit().remove("alias").apply();
    }

    /** Replaces the device's tags with these. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        sp(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    public static void cleanTags(Context context, int sequence) {
        sp(context).edit().remove("tags").apply();
    }
}
