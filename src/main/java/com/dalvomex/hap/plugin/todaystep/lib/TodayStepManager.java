package com.dalvomex.hap.plugin.todaystep.lib;

import android.app.Application;
import android.content.Intent;

/**
 * Step counting for the app.
 */
public class TodayStepManager {

    /** Starts counting: TodayStepService keeps counting while the app lives. */
    public static void init(Application application) {
        application.startService(new Intent(application, TodayStepService.class));
    }
}
