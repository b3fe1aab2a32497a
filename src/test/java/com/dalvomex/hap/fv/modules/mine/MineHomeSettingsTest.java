/*
 * Tests the Mine tab hosted in a plain FragmentActivity, and SettingActivity's version check,
 * cache, about and log-out, reusing signIn, server start and view helpers from MineScreensTest.
 * Each test starts a server with a chosen latest app version, which the settings screen compares
 * with the installed 1.0.0, then signs in and reads started intents and dialogs from Robolectric's
 * shadows. The log-out test first sets up an IM login, a module alarm, a location task and a saved
 * position, so it can check that log-out removes each of them. @After stops the server and clears
 * sticky EventBus events.
 */
package com.dalvomex.hap.fv.modules.mine;

import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.LONG_NICK;
import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.idle;
import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.next;
import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.shown;
import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.signIn;
import static com.dalvomex.hap.fv.modules.mine.MineScreensTest.text;
import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.WebActivity;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.modules.mine.ui.AboutUsActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineFragment;
import com.dalvomex.hap.fv.modules.mine.ui.SettingActivity;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.fv.weex.modules.HapWXAppModule;
import com.dalvomex.hap.plugin.android.alarm.AlarmFunction;
import com.dalvomex.hap.plugin.android.bdLoc.BDLoc;
import com.dalvomex.hap.plugin.android.bdLoc.TimerLocTask;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Mine tab in a plain host activity, and the settings screen: version check, cache, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineHomeSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
        // Sticky events stay on the default bus across tests, so they are cleared here so that
        // none reach the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void mineHomeShowsTheUserAndEachRowOpensItsScreenOrPage() throws Exception {
        // A newer version than the installed one.
        server = MineScreensTest.startServer("1.0.1");
        signIn(app, "123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        ListView list = host.findViewById(R.id.listView);
        // Measures and lays the list out at 1080×1920 so getChildAt below has child views to
        // return.
        layout(list);
        assertEquals(LONG_NICK + " zhangwei 行政组", text(host, R.id.textAvatarTV) + " " + text(host, R.id.userNameTV) + " " + text(host, R.id.orgNameTV));
        host.findViewById(R.id.myData).performClick();
        // The regex strips everything up to the last dot, leaving the bare class name, for example
        // MineDataActivity.
        assertEquals("MineDataActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        StringBuilder opened = new StringBuilder();
        // Starts at group 1, so group 0 is never clicked; each group holds its own inner ListView
        // of rows.
        for (int g = 1; g < list.getChildCount(); g++) {
            ListView rows = list.getChildAt(g).findViewById(R.id.itemListView);
            for (int i = 0; i < rows.getCount(); i++) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                Intent in = shadowOf(app).getNextStartedActivity();
                // Records the class of each started screen, plus its url extra for web pages, one
                // line per row.
                opened.append(in.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(in.hasExtra("url") ? " " + in.getStringExtra("url") : "").append('\n');
            }
        }
        assertEquals("MineSecurityActivity\nMineEnterPriseActivity\n"
                + "WebActivity http://vendor.example/wiki/webdoc/view/Pub136.html\nWebActivity http://vendor.example/wiki/webdoc/view/Pub142.html\n"
                + "WebActivity https://www.wenjuan.com/s/rQvmAbv/\nWebActivity http://vendor.example/wiki/webdoc/view/Pub140.html\n"
                + "WebActivity http://vendor.example/wiki/\nSettingActivity\n", opened.toString());
        Intent help = new Intent(app, WebActivity.class).putExtra("url", "http://vendor.example/wiki/");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        // WebActivity loads the url extra into its WebView.
        assertEquals("http://vendor.example/wiki/", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void upToDateVersionSaysSoCacheNeedsNoClearingAndAboutShowsTheVersion() throws Exception {
        // Same as the installed version, so there is no upgrade marker and a tap only shows the
        // up-to-date toast.
        server = MineScreensTest.startServer("1.0.0");
        signIn(app, "123456");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0.0", text(s, R.id.versionText));
        assertEquals(View.GONE, s.findViewById(R.id.newVersionImg).getVisibility());
        s.findViewById(R.id.version).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.clearCache).performClick();
        assertEquals("无需清理缓存", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.about).performClick();
        assertEquals("版本：1.0.0", text(next(AboutUsActivity.class), R.id.version));
    }

    @Test
    public void anOlderVersionWithATwoDigitPartIsNoUpgrade() throws Exception {
        // Compared part by part, 0.9.10 against 1.0.0 is already lower at the first part, 0 < 1,
        // so no upgrade marker appears.
        server = MineScreensTest.startServer("0.9.10");
        signIn(app, "123456");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, s.findViewById(R.id.newVersionImg).getVisibility());
    }

    @Test
    public void aNewerVersionOffersTheUpgradeWhichDownloadsAndInstalls() throws Exception {
        server = MineScreensTest.startServer("1.0.1");
        signIn(app, "123456");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.newVersionImg).getVisibility());
        s.findViewById(R.id.version).performClick();
        // shown() lists the dialog's texts: index 0 is the title with the version, index 1 the
        // question.
        assertTrue(shown().toString(), shown().get(1).equals("发现新版本，是否更新") && shown().get(0).startsWith("版本升级("));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The download runs asynchronously; the install intent is started only when it finishes.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "hapDownload/fv-1.0.1.apk");
        // The file on disk must be exactly the size the login info reports for the new version.
        assertEquals(AppData.getInstance().getLoginInfo().getNewAppVer().getApp_size(), Files.size(apk.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutClearsLocationPositionCredentialsImAndTheModulesAlarms() throws Exception {
        server = MineScreensTest.startServer("1.0.1");
        // Set before sign-in so IM logs in and log-out has an IM session to end.
        server.paid = true;
        signIn(app, "123456");
        until(() -> NIMClient.getService(AuthService.class).getStatus() == StatusCode.LOGINED);
        new HapWXAppModule().moduleEvent("oa_m"); // as a page of the module tells it
        // An alarm one hour ahead (3,600,000 ms) for the same module, so log-out must cancel it.
        AlarmFunction.getInstance().add("oa_m", System.currentTimeMillis() + 3600_000, "巡检", "配电房");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Granted before the task is added so the location request can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the anonymous task increase the count.
        int[] fixes = {0};
        TimerLocTask task = new TimerLocTask() {
            public void callBack(String id, BDLocation location) {
                fixes[0]++;
            }
        };
        task.setPeriod(1000);
        BDLoc.getInstance().addTask(app, task);
        fix();
        assertEquals(1, fixes[0]);
        // Posts one position to the server for user 1; log-out must make the server drop it.
        savePosition();
        assertEquals(1, server.positions(1).size());

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Log-out first asks for confirmation; the OK button below carries it out.
        s.findViewById(R.id.publicBtn).performClick();
        assertEquals("[确定退出吗, 取消, 确定]", shown().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The removal of the saved position reaches the server asynchronously, so it is polled.
        until(() -> server.positions(1).isEmpty());
        assertTrue(s.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppData.getInstance().getLoginInfo());
        // Phone and password are reset to empty strings, not removed.
        assertArrayEquals(new String[]{"", ""}, new String[]{SpfHelper.getString(app, "phone"), SpfHelper.getString(app, "password")});
        assertEquals(StatusCode.UNLOGIN, NIMClient.getService(AuthService.class).getStatus());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // A second fix after log-out must not reach the task, so the count stays at 1.
        fix();
        assertEquals("no location task left", 1, fixes[0]);
    }

    private void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.23);
        l.setLongitude(121.47);
        l.setTime(System.currentTimeMillis());
        // Feeds the fix through LocationManager's shadow at the same point savePosition sends.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private void savePosition() throws Exception {
        // The request carries the session's st header and is addressed from the pub-base_m
        // module's base URL.
        okhttp3.Request r = new okhttp3.Request.Builder().header("st", AppData.getInstance().getLoginInfo().getSt())
                .url(AppData.getInstance().getUrl("pub-base_m") + "m/pub-base_m/PUB_USER_POSITION_M/savePosition_allowAccess.json")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"longitude\":121.47,\"latitude\":31.23}")).build();
        // Runs synchronously and closes the response to release its body.
        new okhttp3.OkHttpClient().newCall(r).execute().close();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
