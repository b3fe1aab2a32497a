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
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** For the Task and Work tabs' tests: the stand-in server, signing in, a plain host activity. */
class Tabs {

    /** The stand-in server, its seed data changed first by edit (null = as it is). */
    static StandInServer server(Consumer<JsonObject> edit) throws Exception {
        if (edit == null) return StandInServer.start(0);
        JsonObject db = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8), JsonObject.class);
        edit.accept(db);
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, db.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("hap.server.data", seed.toString());
        try {
            return StandInServer.start(0);
        } finally {
            System.clearProperty("hap.server.data");
        }
    }

    /** Signs in through LoginBusiness as the sign-in screen does; the session then lives in AppData and NetKit. */
    static LoginInfo signIn(StandInServer server, String user) {
        System.setProperty("hap.passport.url", server.url());
        LoginBusiness.LoginParam p = new LoginBusiness.LoginParam();
        p.setUserName(user);
        p.setPassword("123456");
        LoginInfo[] me = new LoginInfo[1];
        new LoginBusiness().login(user, RuntimeEnvironment.getApplication(), p, new LoginBusiness.LoginListener() {
            public void loginStart() {
            }

            public void loginSuccess(LoginInfo data) {
                me[0] = data;
            }

            public void loginFailed(LoginInfo data, Integer status, String message, String level) {
            }

            public void loginError(Throwable t) {
            }
        });
        until(() -> me[0] != null);
        return me[0];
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
