package com.netease.nimlib.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.sdk.auth.AuthService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK's entry point (the SDK is not served at the API the app uses). The SDK and its
 * cloud live in memory in the app's process: each service (AuthService, FriendService, MsgService, TeamService and
 * the observers) is one object holding its part of the cloud's state, made on first use; init, at the process's
 * start, begins with an empty cloud. Requests are answered on the main thread after the caller's turn.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;

    public static synchronized void init(Context c) {
        context = c.getApplicationContext();
        services.clear();
    }

    public static synchronized <T> T getService(Class<T> c) {
        Object s = services.get(c);
        if (s == null) {
            try {
                services.put(c, s = c.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(c.getName(), e);
            }
        }
        return c.cast(s);
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    /** The account logged in (null unless LOGINED). */
    public static String getAccount() {
        return getService(AuthService.class).getAccount();
    }

    public static boolean isNetAvailable() {
        if (context == null) return true;
        NetworkInfo n = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return n != null && n.isConnected();
    }
}
