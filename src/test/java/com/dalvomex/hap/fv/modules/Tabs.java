package com.dalvomex.hap.fv.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.SignIn;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** For the Task and Work tabs' tests: signing in, a plain host activity. */
class Tabs {

    /** Signs in through LoginBusiness as the sign-in screen does; the session then lives in AppData and NetKit. */
    static LoginInfo signIn(StandInServer server, String user) {
        System.setProperty("hap.passport.url", server.url());
        return (LoginInfo) SignIn.login(user, "123456", null, null, null);
    }

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            idle();
        }
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The text of the latest uikit LoadingDialog box. */
    static String box() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /** The Weex page a started intent opens. */
    static String page(FragmentActivity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("url");
    }
}
