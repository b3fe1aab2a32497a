/*
 * Static registry of sign-up activities. Each activity adds and removes itself, and finishAll
 * finishes every activity still registered.
 */
package com.dalvomex.hap.fv.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open sign-up screens, so leaving sign-up closes them all.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy, so a removeActivity call made during the loop cannot change the list
        // being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
