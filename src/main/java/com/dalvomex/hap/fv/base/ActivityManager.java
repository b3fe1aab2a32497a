package com.dalvomex.hap.fv.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.utils.SpfHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows every live activity (MyApp registers it for the activity lifecycle), to close the app
 * or end the session.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();
    private Application app;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        this.app = app;
        activities.clear();
        app.registerActivityLifecycleCallbacks(this);
    }

    /** Finishes every activity. */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Ends the session: finishes every activity, forgets the signed-in user and the saved credentials, and opens the login screen. */
    public void logout() {
        exit();
        AppData.getInstance().setLoginUserInfo(null);
        SpfHelper.saveString(app, "phone", "");
        SpfHelper.saveString(app, "password", "");
        SpfHelper.saveString(app, "test_selector", "");
        app.startActivity(new Intent(app, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
