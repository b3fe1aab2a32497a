package com.dalvomex.hap.plugin.android.cacheManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Persistent key -> value cache: a String is kept as it is, any other object as its JSON, so each
 * get builds a fresh object. The store is thread-safe; MyApp calls init once.
 */
public class CacheManager {

    private static SharedPreferences store;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        store = context.getApplicationContext().getSharedPreferences("hap_cache", Context.MODE_PRIVATE);
    }

    public static <T> T get(String key, Class<T> clazz) {
        String json = get(key);
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public static String get(String key) {
        return store.getString(key, null);
    }

    public static void put(String key, Object value) {
        store.edit().putString(key, value instanceof String ? (String) value : gson.toJson(value)).apply();
    }
}
