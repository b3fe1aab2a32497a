/*
 * Robolectric tests of the Weex host: the app's registered modules and components, page URL
 * mapping, HapWXPageActivity and the appinfo it passes to pages, module calls, image loading,
 * location and embedding. JUnit builds a new instance for every test, so the constructor gives
 * each test its own StandInServer, and stop() afterwards clears BDLoc tasks and login info and
 * stops the server. Tests that need user data call signIn() first, then open a page from the plain
 * home activity through WXPageNavigator and call module methods through
 * WXSDKInstance.callModuleMethod. Effects are read back through Robolectric shadows (started
 * intents, alarms, simulated location, logs, dialogs) and through Fn, which records what module
 * callbacks send back.
 */
package com.dalvomex.hap.fv.weex;

import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.common.ui.activity.ModuleEvent;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.SignIn;
import com.dalvomex.hap.fv.modules.task.business.TaskData;
import com.dalvomex.hap.fv.modules.task.business.TaskInterface;
import com.dalvomex.hap.plugin.android.bdLoc.BDLoc;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.JsonObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The Weex host: the page screen, the app's modules, images, location. */
@RunWith(RobolectricTestRunner.class)
public class WeexHostTest {

    /**
     * Created in the constructor, so every test has its own server on a free port.
     */
    private final StandInServer server;
    /**
     * A plain Activity that starts pages and provides system services. Because it is not a page,
     * pages opened from it start empty stacks.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    public WeexHostTest() throws Exception {
        server = StandInServer.start(0);
        com.tencent.bugly.proguard.al.c = true; // Bugly's log switch: it then logs each report it takes
    }

    @Test
    public void theAppRegistersEveryModuleAndComponentWhenItStarts() {
        for (String module : ("navigator hapEvent bugly bdLocBusiness alarm uiKit modal sqliteKit actionSheet bdLoc bluetoothLE nfcReader"
                + " sysIDTool timeTool cameraKit fileTransfer dateWindow photoSelector personSelector todayStep").split(" "))
            assertNotNull(module, WXSDKEngine.getModuleClass(module));
        for (String component : new String[]{"embed", "signpad", "pdfview"})
            assertNotNull(component, WXSDKEngine.getComponentClass(component));
    }

    @After
    public void stop() {
        BDLoc.getInstance().cleanTask();
        AppData.getInstance().setLoginUserInfo(null);
        server.stop();
    }

    /** A script function: keeps what it is answered. */
    static class Fn implements JSCallback {
        final List<Object> got = new ArrayList<>();

        public void invoke(Object data) {
            got.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }
    }

    /** Signs zhangwei in through the app's sign-in. */
    private LoginInfo signIn() {
        // The property must be set before SignIn.login so the sign-in goes to this test's server.
        System.setProperty("hap.passport.url", server.url());
        return (LoginInfo) SignIn.login("13800000001", "123456", null, null, null);
    }

    /** Opens the page through WXPageNavigator from the given screen and shows it. */
    private static HapWXPageActivity open(Activity from, String url) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        WXPageNavigator.startWXPageActivity(from, data);
        // The page is not started directly, so the intent recorded on from is built and taken
        // through setup.
        return show(shadowOf(from).getNextStartedActivity());
    }

    private static HapWXPageActivity show(Intent intent) {
        return Robolectric.buildActivity(HapWXPageActivity.class, intent).setup().get();
    }

    /**
     * Unlike the Mine tests' helper, this one also keeps empty texts, input fields and hidden
     * views, in depth-first order.
     */
    private static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /**
     * fastjson turns the Object array into a JSONArray, which is the form callModuleMethod takes
     * arguments in.
     */
    private static JSONArray args(Object... a) {
        return (JSONArray) JSON.toJSON(a);
    }

    /** The device gets a GPS fix. */
    private void fix(double longitude, double latitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(longitude);
        l.setLatitude(latitude);
        l.setAccuracy(8);
        l.setSpeed(2);
        // Moving the clock a minute ahead lets the task intervals used here (1 s and 30 s) elapse
        // between fixes, and each fix is stamped after the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Location listeners are called on the main looper, so the fix reaches the tasks only once
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bugly, started by the app, took the report: it refused none and its crash record (logged, see the constructor) holds the error. */
    private static void buglyTook(String error) {
        // The "has not been initialed" message means Bugly refused a report, so it must be absent.
        // The error text is then waited for because Bugly records it off the main thread.
        assertTrue("Bugly refused the report", ShadowLog.getLogsForTag("CrashReport").stream().noneMatch(l -> l.msg.contains("has not been initialed")));
        until(() -> ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(l -> l.msg.contains(error)));
    }

    @Test
    public void everyTaskAndWorkAppHasItsPage() throws Exception {
        LoginInfo me = signIn();
        List<String> keys = new ArrayList<>();
        for (FunctionMenu work : me.getMenuList().get(1).getChildren())
            for (FunctionMenu app : work.getChildren()) keys.add(app.getUniquecode() + "_index");
        // Tasks are read from the session's "wtask_m" module address, and each detail key is built
        // as module code, function code and "detail" joined by "_".
        for (TaskData t : NetKit.getInstance().createInterface(me.getMapping().get("wtask_m"), TaskInterface.class)
                .getTask(1, 100).execute().body().getData()) keys.add(t.getMoudlecode() + "_" + t.getMfunccode() + "_detail");
        keys.add("csc_m_index");
        keys.add("csc_m_fault");
        for (String key : keys) {
            assertNotNull(key, WeexPageMapping.getWXPageUrl(home, key));
        }
    }

    @Test
    public void aPageShowsItsUrlWithTheUsersAppinfoAndNoUrlShowsTheErrorBox() throws Exception {
        LoginInfo me = signIn();
        Map<String, Object> data = new HashMap<>();
        data.put("url", WeexPageMapping.getWXPageUrl(home, "csc_m", "fault", "detail"));
        data.put("fullscreen", true);
        data.put("screen_orientation", "LANDSCAPE");
        WXPageNavigator.startWXPageActivity(home, data);
        HapWXPageActivity page = show(shadowOf(home).getNextStartedActivity());
        List<String> shown = texts(page.findViewById(R.id.wx_container));
        assertEquals("file://android_asset/weex/csc_m/fault/detail.js", shown.get(0));
        JSONObject appinfo = JSON.parseObject(shown.get(1)).getJSONObject("appinfo");
        assertEquals(1, appinfo.getIntValue("userid"));
        assertEquals("示范科技有限公司", appinfo.getString("tenantname"));
        assertEquals(111, appinfo.getIntValue("orgid"));
        assertEquals(me.getSt(), appinfo.getString("st"));
        // Each urlmapping entry is the server address followed by the module name and a slash.
        assertEquals(server.url() + "csc_m/", appinfo.getJSONObject("urlmapping").getString("csc_m"));
        assertEquals("work", appinfo.getJSONArray("menuList").getJSONObject(1).getString("uniquecode"));
        assertTrue(appinfo.getString("curUserCacheDir").endsWith("/1_1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        data.put("url", WeexPageMapping.getWXPageUrl(home, "xx_m", "none", "detail"));
        WXPageNavigator.startWXPageActivity(home, data);
        // No page exists for xx_m, so no activity is started and an error dialog is shown in its
        // place.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("打开页面报错", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
        // The first dialog is dismissed so that the isShowing check below can only pass for the
        // dialog opened by the page without a URL.
        ShadowDialog.getLatestDialog().dismiss();
        show(new Intent(home, HapWXPageActivity.class));
        assertEquals("打开页面报错", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageModulesNavigatePostTheModuleReportErrorsAndSetAlarms() throws Exception {
        signIn();
        HapWXPageActivity page = open(home, WeexPageMapping.getWXPageUrl(home, "csc_m_index"));
        WXSDKInstance js = WXSDKInstance.forContext(page);
        js.callModuleMethod("navigator", "push", args(JSON.parse("{url:'file://android_asset/weex/csc_m/fault.js',options:{editId:5}}")));
        Intent pushed = shadowOf(page).getNextStartedActivity();
        assertEquals("file://android_asset/weex/csc_m/fault.js", pushed.getStringExtra("url"));
        // The page adds appinfo to the options it pushes and keeps the script's own keys, such as
        // editId.
        assertEquals(5, ((Map<?, ?>) pushed.getSerializableExtra("options")).get("editId"));
        assertNotNull(((Map<?, ?>) pushed.getSerializableExtra("options")).get("appinfo"));

        js.callModuleMethod("hapEvent", "moduleEvent", args("csc_m"));
        assertEquals("csc_m", EventBus.getDefault().getStickyEvent(ModuleEvent.class).getModule());

        js.callModuleMethod("bugly", "postCatchedException", args("TypeError: list is undefined"));
        // The page opened for csc_m_index is csc_m/index.js, and the reported error is prefixed
        // with that path and ": ".
        buglyTook("csc_m/index.js: TypeError: list is undefined");

        // One hour ahead, so the alarm is still scheduled when the trigger time is compared.
        long at = System.currentTimeMillis() + 3_600_000;
        Fn id = new Fn();
        js.callModuleMethod("alarm", "add", args("csc_m", at, "巡检提醒", "配电房月度巡检"), id);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        // add answers its callback once, carrying the new alarm's id.
        assertEquals(1, id.got.size());
        assertEquals(at, alarms.getScheduledAlarms().get(0).triggerAtTime);
        // Removing by module name cancels the alarm that was added for "csc_m".
        js.callModuleMethod("alarm", "removeTask", args("csc_m"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        js.callModuleMethod("navigator", "pop", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void bdLocBusinessReportsEachFixToTheServerUntilStopped() throws Exception {
        signIn();
        WXSDKInstance js = WXSDKInstance.forContext(open(home, WeexPageMapping.getWXPageUrl(home, "csc_m_index")));
        js.callModuleMethod("bdLocBusiness", "start", args(30_000));
        fix(121.47, 31.23);
        // positions(1) lists the fixes the server received for user id 1; the upload is
        // asynchronous, so its count is polled.
        until(() -> server.positions(1).size() == 1);
        JsonObject p = server.positions(1).get(0);
        assertEquals(121.47, p.get("longitude").getAsDouble(), 1e-9);
        assertEquals(31.23, p.get("latitude").getAsDouble(), 1e-9);
        fix(121.48, 31.24);
        until(() -> server.positions(1).size() == 2);
        js.callModuleMethod("bdLocBusiness", "stop", null);
        fix(121.49, 31.25);
        // The real-time pause gives a report sent after stop a chance to reach the server before
        // the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.positions(1).size());
    }

    @Test
    public void bdLocTasksGetEachFixUntilRemovedOrCleaned() {
        WXSDKInstance js = WXSDKInstance.forContext(open(home, WeexPageMapping.getWXPageUrl(home, "csc_m_index")));
        Fn id1 = new Fn(), fixes1 = new Fn(), id2 = new Fn(), fixes2 = new Fn(), last = new Fn();
        // The first callback receives the task's id once, and the second receives every fix.
        js.callModuleMethod("bdLoc", "addTimerLocTask", args(1000), id1, fixes1);
        js.callModuleMethod("bdLoc", "addTimerLocTask", args(1000), id2, fixes2);
        fix(120.1, 30.2);
        JSONObject got = (JSONObject) fixes1.got.get(0);
        assertEquals(120.1, got.getDoubleValue("longitude"), 1e-9);
        assertEquals(8f, got.getFloatValue("radius"), 1e-6);
        assertEquals(7.2f, got.getFloatValue("speed"), 1e-4);
        js.callModuleMethod("bdLoc", "getLastLoc", null, last);
        assertEquals("success", ((JSONObject) last.got.get(0)).getString("success"));
        assertEquals(30.2, ((JSONObject) last.got.get(0)).getDoubleValue("latitude"), 1e-9);

        // The id that id1 received from addTimerLocTask is what removeTimerLocTask takes.
        js.callModuleMethod("bdLoc", "removeTimerLocTask", args(id1.got.get(0)));
        fix(120.2, 30.3);
        // The removed task keeps only the first fix, while the other task got both.
        assertEquals(1, fixes1.got.size());
        assertEquals(2, fixes2.got.size());
        js.callModuleMethod("bdLoc", "cleanTask", null);
        fix(120.3, 30.4);
        assertEquals(2, fixes2.got.size());
    }

    @Test
    public void imagesComeFromDrawablesBase64AndHttpAndJsErrorsGoToBugly() throws Exception {
        LoginInfo me = signIn();
        HapWXPageActivity page = open(home, WeexPageMapping.getWXPageUrl(home, "csc_m_index"));
        WXSDKInstance js = WXSDKInstance.forContext(page);
        ImageView drawable = new ImageView(page), base64 = new ImageView(page), http = new ImageView(page);
        ((ViewGroup) page.findViewById(R.id.wx_container)).addView(http);
        js.getImgLoaderAdapter().setImage("drawable://success", drawable, null, null);
        assertEquals(R.drawable.success, shadowOf(drawable.getDrawable()).getCreatedFromResId());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        js.getImgLoaderAdapter().setImage("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), base64, null, null);
        assertEquals(3, base64.getDrawable().getIntrinsicWidth());
        ImageView asset = new ImageView(page);
        ((ViewGroup) page.findViewById(R.id.wx_container)).addView(asset);
        js.getImgLoaderAdapter().setImage("file://android_asset/img/work/app_attendance.webp", asset, null, null);
        // Asset and HTTP images load asynchronously, so the test polls for the drawable.
        until(() -> asset.getDrawable() != null);
        js.getImgLoaderAdapter().setImage(server.url() + "msg_m/m/msg_m/MSG_REC_ANNOUNCE_M/getBaseImageM.jpg?attachdataid=901&att_d_uuid=a1f0c3d2&st="
                + me.getSt(), http, null, null);
        until(() -> http.getDrawable() != null);
        // A 640×480 picture gives 4 × 480 = 1920 = 3 × 640, which checks the 4:3 shape without
        // depending on the exact size.
        assertEquals("640x480 picture", 4 * http.getDrawable().getIntrinsicHeight(), 3 * http.getDrawable().getIntrinsicWidth());
        assertEquals(ImageView.ScaleType.FIT_XY, http.getScaleType());

        // A script error reported to the instance must reach Bugly like a caught exception.
        js.onJSException("-2013", "callJS", "ReferenceError: page is not defined");
        buglyTook("ReferenceError: page is not defined");
    }

    @Test
    public void embedShowsItsNestedPage() {
        WXSDKInstance js = WXSDKInstance.forContext(open(home, WeexPageMapping.getWXPageUrl(home, "csc_m_index")));
        // The nested page's URL is the first text in the embed's host view, just as an opened page
        // shows its URL first.
        js.createComponent("embed", "list", JSON.parseObject("{src:'file://android_asset/weex/csc_m/inspect/index.js'}"));
        assertEquals("file://android_asset/weex/csc_m/inspect/index.js", texts(js.getComponent("list").getHostView()).get(0));
    }
}
