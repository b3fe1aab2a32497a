/*
 * Signs in through the real splash, login, sign-up, activation and reset screens and through
 * LoginBusiness, against a StandInServer started per test. Before each test the passport URL
 * property points at that server, AppData's login is cleared and IM is logged out. started() waits
 * for the next launched screen while skipping permission requests, open() builds that screen from
 * its intent, type() and text() write and read fields, and shown() reads text from the dialog
 * showing last. signUp() and complete() walk the multi-screen register, activate and reset flows,
 * and saveCredentials() seeds the stored phone and passwords that the splash screen signs in with.
 * Other tests cover forced upgrades, permissions, JPush and MQTT push handling, and session
 * expiry.
 */
package com.dalvomex.hap.fv.login;

import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.common.business.AccountDao;
import com.dalvomex.hap.fv.login.business.HistoryInfo;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.ui.ActiveCompleteActivity;
import com.dalvomex.hap.fv.login.ui.IndustriesActivity;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.login.ui.NewPasswordActivity;
import com.dalvomex.hap.fv.login.ui.RegistCompleteActivity;
import com.dalvomex.hap.fv.login.ui.SplashActivity;
import com.dalvomex.hap.fv.main.ui.MainActivity;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.fusionPush.FusionPush;
import com.dalvomex.hap.plugin.android.fusionPush.Mqtt;
import com.dalvomex.hap.plugin.android.netkit.Net;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The sign-in jobs through the real screens, LoginBusiness's session and IM plan check, push and session timeout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        // The app's passport calls go to this property's URL, so it must be set before any login
        // in the test.
        System.setProperty("hap.passport.url", server.url());
        // AppData and the IM client are process-wide and outlive a test, so both are reset here.
        AppData.getInstance().setLoginUserInfo(null);
        NIMClient.getService(AuthService.class).logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginSetsUpTheSessionAndLogsInToImOnlyOnAPaidPlan() throws Exception {
        // SignIn.login blocks until a listener callback fires; the cast holds only when that
        // callback was loginSuccess.
        LoginInfo info = (LoginInfo) SignIn.login("13800000001", "123456", null, null, null);
        assertEquals(1, info.getStatus());
        assertSame(info, AppData.getInstance().getLoginInfo());
        // A successful login stores tenant id 1 and sets the JPush alias to "1".
        assertEquals(Long.valueOf(1), SpfHelper.getLong(app, "tenantid"));
        assertEquals("1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        // later calls carry the session
        MineInterface mine = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        assertEquals(15, Net.ok(mine.getBusiness()).size());
        // Draining the main looper gives any IM login a chance to run; on the unpaid plan none
        // happens.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NimUIKit.getAccount());

        // With the server's paid flag on, a second login also logs in to IM, and until waits for
        // the account to appear.
        server.paid = true;
        SignIn.login("13800000001", "123456", null, null, null);
        until(() -> "im_zhangwei".equals(NimUIKit.getAccount()));
    }

    /** Job 1: without saved credentials the start opens the login screen; with them it signs in and opens the main screen. */
    @Test
    public void theStartSignsInWithTheSavedCredentialsOrOpensTheLoginScreen() {
        // With nothing saved, the splash screen opens the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        saveCredentials();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("张伟", AppData.getInstance().getLoginInfo().getUserVO().getCu_nick());
        Robolectric.buildActivity(MainActivity.class, main).setup().destroy(); // opens, and leaves no EventBus subscriber behind
    }

    /** Job 2: a wrong password shows the server's message; the third asks for the picture captcha; then the main screen. */
    @Test
    public void passwordLoginShowsTheServersMessageThenThePictureCaptchaAndOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userET, "13800000001");
        // Each round waits for the error dialog and then closes it with btnOk; otherwise shown()
        // would keep matching the first dialog.
        for (int i = 0; i < 3; i++) {
            type(login, R.id.pwdET, "654321");
            login.findViewById(R.id.loginBtn).performClick();
            until(() -> shown(R.id.messageTV).equals("用户名或密码错误"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        }
        // After the third wrong password the captcha row appears.
        assertEquals(View.VISIBLE, login.findViewById(R.id.captchaRL).getVisibility());
        ImageView picture = login.findViewById(R.id.captchaIV);
        // The picture loads asynchronously; tapping it loads a new one, seen as a different
        // Drawable instance.
        until(() -> picture.getDrawable() != null);
        Drawable first = picture.getDrawable();
        picture.performClick();
        until(() -> picture.getDrawable() != first);
        type(login, R.id.pwdET, "123456");
        // The login button stays disabled until a captcha is typed.
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        // The answer comes from the server for the token held in LoginActivity's private field
        // "captchaStoken".
        type(login, R.id.captchaET, server.captcha(ReflectionHelpers.getField(login, "captchaStoken")));
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The saved password is the SHA-256 of what was typed, not the plain text.
        assertEquals(StandInServer.sha256("123456"), SpfHelper.getString(app, "password"));
        // The history entry takes the nick returned by the server.
        assertEquals("阿伟", new AccountDao(app).queryAll().get(0).getName());
    }

    /** Jobs 3 and 4: the history popup fills the name and deletes; show password; a temporary login saves no credentials. */
    @Test
    public void historyPopupPicksAndDeletesAndTheTemporaryLoginSavesNoCredentials() {
        AccountDao dao = new AccountDao(app);
        dao.insert(new HistoryInfo("13800000002", "娜娜", 1, "李娜"));
        dao.insert(new HistoryInfo("13800000001", "阿伟", 2, "张伟"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.historyCB).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list);
        assertTrue(popup.isShowing());
        // Row 1 is deleted, and the row left at index 0 is the second inserted account, so the
        // popup does not keep insertion order.
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemDeleteTV).performClick();
        assertEquals(1, dao.queryAll().size());
        // Picking a row fills the user field, sets the welcome text from the stored name and
        // closes the popup.
        list.performItemClick(null, 0, 0);
        assertEquals("13800000001", text(login, R.id.userET));
        assertEquals("欢迎回来，张伟", text(login, R.id.welcomeTV));
        assertFalse(popup.isShowing());
        login.findViewById(R.id.historyCB).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.list);
        // Deleting the last entry closes the popup as well.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemDeleteTV).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, dao.queryAll().size());

        type(login, R.id.userET, "13800000001");
        type(login, R.id.pwdET, "123456");
        EditText pwd = login.findViewById(R.id.pwdET);
        // Each tap on lookPwdCB swaps the password field between visible and masked.
        login.findViewById(R.id.lookPwdCB).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.lookPwdCB).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A temporary login still opens the main screen and adds a history entry, but leaves the
        // stored phone and password empty.
        login.findViewById(R.id.tmpLoginCB).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", SpfHelper.getString(app, "phone"));
        assertEquals("", SpfHelper.getString(app, "password"));
        assertEquals(1, dao.queryAll().size());
    }

    /** Job 5: a forced upgrade at the start and at login downloads the .apk from the server with progress and opens the installer. */
    @Test
    public void aForcedUpgradeAtTheStartAndAtLoginDownloadsTheApkAndOpensTheInstaller() {
        // FileProvider keeps its roots for the JVM; each test gets another external storage directory
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // With the forced version set, the splash screen and the login screen each show the
        // upgrade dialog; after the splash's upgrade the login screen still opens.
        server.setForceUpgradeVer("1.0.0");
        saveCredentials();
        Robolectric.buildActivity(SplashActivity.class).setup();
        upgrade();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userET, "13800000001");
        type(login, R.id.pwdET, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        upgrade();
        // After its own upgrade the login screen stays open instead of finishing.
        assertFalse(login.isFinishing());
    }

    /** Job 5: versions compare part by part, so the app's 1.0.0 is past a forced 0.10.0 or 0.9.9-rc1 and the start and login sign in. */
    @Test
    public void anOlderForcedVersionWithLongerPartsOrASuffixAsksForNoUpgrade() {
        // The first part decides both cases: 1 against 0, whatever 10 against 9 or the suffix
        // would say.
        server.setForceUpgradeVer("0.10.0");
        saveCredentials();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        server.setForceUpgradeVer("0.9.9-rc1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userET, "13800000001");
        type(login, R.id.pwdET, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Job 6: the login screen asks for its permissions; a denial offers the app's settings, once. */
    @Test
    public void theLoginScreenAsksForPermissionsAndADenialLeadsToTheAppsSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Seven permissions are asked for, so the denial array needs the same length.
        assertEquals(7, asked.requestedPermissions.length);
        int[] denied = new int[7];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Denying all seven leaves exactly one dialog showing.
        long open = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, open);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = started();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Once the permissions are granted, a new login screen requests none.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getLastRequestedPermission());
    }

    /** Jobs 7 and 9: back leaves sign-up; register by SMS code (a second code for the number asks for the picture captcha first), nick, industry and password ends signed in. */
    @Test
    public void backLeavesSignUpAndRegisteringEndsSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The false flag skips the picture captcha; a new number leads to the register screen.
        Activity regist = signUp(login, R.id.registerTV, "13900000001", false);
        assertTrue(regist instanceof RegistCompleteActivity);
        regist.findViewById(R.id.iv_back).performClick();
        assertTrue(regist.isFinishing());
        // Asking for a second code for the same number brings up the picture captcha, so true is
        // passed here.
        regist = signUp(login, R.id.registerTV, "13900000001", true);
        complete(regist, "小新");
        // complete() picks industry row 2, whose name shows here.
        assertEquals("石油炼化", text(regist, R.id.industryTV));
        assertEquals("小新", AppData.getInstance().getLoginInfo().getCuvo().getNick());
        assertEquals("13900000001", SpfHelper.getString(app, "phone"));
        // The new account then logs in with the password that complete() entered.
        assertEquals(1, ((LoginInfo) SignIn.login("13900000001", "abc123", null, null, null)).getStatus());
    }

    /** Job 8: activating a not yet active account and resetting a forgotten password each end signed in. */
    @Test
    public void activatingAnAccountAndResettingAForgottenPasswordEachEndSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An existing but inactive number taken through the register link leads to the activation
        // screen instead.
        Activity active = signUp(login, R.id.registerTV, "13800000004", false);
        assertTrue(active instanceof ActiveCompleteActivity);
        complete(active, "敏敏");
        assertEquals("赵敏", AppData.getInstance().getLoginInfo().getUserVO().getCu_nick());
        // The forgot-password link leads through the same phone and code screens to
        // NewPasswordActivity.
        Activity reset = signUp(login, R.id.forgetPwdTV, "13800000001", false);
        assertTrue(reset instanceof NewPasswordActivity);
        type(reset, R.id.passwordET, "654321");
        reset.findViewById(R.id.nextBtn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("张伟", AppData.getInstance().getLoginInfo().getUserVO().getCu_nick());
        // "test_selector" holds the new password in plain text.
        assertEquals("654321", SpfHelper.getString(app, "test_selector"));
        assertEquals(1, ((LoginInfo) SignIn.login("13800000001", "654321", null, null, null)).getStatus());
    }

    @Test
    public void aPushAfterLoginShowsTheNoticeAndForwardsTheRemind() {
        SignIn.login("13800000001", "123456", null, null, null);
        // Three pushes: a notice and a remind for client 1, and a notice for client 2.
        push("{\"clientId\":\"1\",\"messageId\":7,\"messageType\":\"notice\"}");
        push("{\"clientId\":\"1\",\"messageId\":8,\"messageType\":\"remind\"}");
        push("{\"clientId\":\"2\",\"messageId\":9,\"messageType\":\"notice\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Only one notification is shown, so neither the remind nor the client 2 notice produces
        // one.
        assertEquals(1, shown.size());
        assertNotNull(nm.getNotificationChannel(shown.get(0).getChannelId())); // shown on Android 8.0 and later
        assertEquals("新任务", shadowOf(shown.get(0)).getContentTitle().toString());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains(FusionPush.NOTICE_ARRIVED));
        assertTrue(sent.contains(FusionPush.REMIND_ARRIVED));
        // NOTICE_ARRIVED is broadcast once, so the client 2 notice is not forwarded.
        assertEquals(sent.indexOf(FusionPush.NOTICE_ARRIVED), sent.lastIndexOf(FusionPush.NOTICE_ARRIVED));
    }

    /** A notice's tap carries its own message, an MQTT push that is no JSON is dropped, and a logout clears the tags. */
    @Test
    public void eachNoticeKeepsItsMessageAndLogoutClearsTheTags() throws Exception {
        SignIn.login("13800000001", "123456", null, null, null);
        push("{\"clientId\":\"1\",\"messageId\":7,\"messageType\":\"notice\"}");
        push("{\"clientId\":\"1\",\"messageId\":10,\"messageType\":\"notice\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the push's messageId 7, and the intent saved in its content
        // intent carries that push's JSON under "content".
        String tapped = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent().getStringExtra("content");
        assertTrue(tapped, tapped.contains("\"messageId\":7"));

        // The MQTT client's callback is taken by reflection; a payload that is not JSON must pass
        // through messageArrived without throwing.
        Object client = ReflectionHelpers.getField(new Mqtt(app, "tcp://127.0.0.1:1883", null, null, "1/d"), "mqttAndroidClient");
        MqttCallback mqtt = ReflectionHelpers.getField(client, "callback");
        mqtt.messageArrived("1", new MqttMessage("巡检".getBytes()));

        FusionPush.getInstance().addTag("a");
        // logoutPush clears the stored tags, so only the tag added after it remains.
        FusionPush.getInstance().logoutPush();
        FusionPush.getInstance().addTag("b");
        assertEquals(Set.of("b"), app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void aTimedOutSessionLogsOut() throws Exception {
        SignIn.login("13800000001", "123456", null, null, null);
        saveCredentials();
        // This screen is open so the test can check that expiry finishes it.
        IndustriesActivity open = Robolectric.buildActivity(IndustriesActivity.class).setup().get();
        // Every NetKit request after this carries the header expired=1, and the call below is
        // expected to end in a logout.
        NetKit.getInstance().setHeader("expired", "1");
        MineInterface mine = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        NetKit.getInstance().action(mine.getBusiness(), null);
        // After logout the stored phone and the plain password are cleared.
        until(() -> AppData.getInstance().getLoginInfo() == null);
        assertTrue(open.isFinishing());
        assertEquals("", SpfHelper.getString(app, "phone"));
        assertEquals("", SpfHelper.getString(app, "test_selector"));
    }

    /**
     * Stores the plain password under both "password" and "test_selector" for the splash screen to
     * sign in with.
     */
    private void saveCredentials() {
        SpfHelper.saveString(app, "phone", "13800000001");
        SpfHelper.saveString(app, "password", "123456");
        SpfHelper.saveString(app, "test_selector", "123456");
    }

    /** The shown upgrade dialog: 立即升级 downloads with progress, then the installer opens for the .apk. */
    private void upgrade() {
        // Waits for the upgrade dialog; its title starts with the new-version text.
        until(() -> shown(R.id.titleTV).startsWith("发现新版本("));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider, which is why the cache is
        // cleared in the upgrade test.
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://" + app.getPackageName() + ".cameraFileProvider/"));
        assertTrue(install.getDataString().endsWith("/hapDownload/fv-1.0.1.apk"));
        // The downloaded file must exist and be non-empty, and the progress bar must reach 100.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "hapDownload/fv-1.0.1.apk").length() > 0);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertFalse(dialog.isShowing());
    }

    /** From the login screen's link through the phone and SMS-code screens (picture captcha first when asked); gives the screen the code leads to. */
    private Activity signUp(LoginActivity login, int link, String phone, boolean picture) {
        login.findViewById(link).performClick();
        // The phone screen opened by the link; its next button leads to the SMS-code screen.
        Activity screen = open(started());
        type(screen, R.id.phoneET, phone);
        screen.findViewById(R.id.nextBtn).performClick();
        Activity captcha = open(started());
        if (picture) { // its text goes with the next tap on resend
            until(() -> shown(R.id.dialog_positive).equals("确定"));
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.dialog_normal_message)).setText(server.captcha(ReflectionHelpers.getField(captcha, "smsStoken")));
            d.findViewById(R.id.dialog_positive).performClick();
            captcha.findViewById(R.id.sendCode).performClick();
        }
        // The phone line showing the number means the code was sent, so the server's last SMS for
        // it can be typed.
        until(() -> text(captcha, R.id.phoneTV).endsWith(phone));
        type(captcha, R.id.captchaET1, server.lastSms(phone));
        captcha.findViewById(R.id.nextBtn).performClick();
        // Returns whichever screen the code leads to: register, activate or new password.
        return open(started());
    }

    /** Fills nick, industry (picked on its screen) and password of the register or activate screen and sends them. */
    private void complete(Activity screen, String nick) {
        type(screen, R.id.nicknameET, nick);
        screen.findViewById(R.id.industryRL).performClick();
        Intent pick = started();
        Activity industries = open(pick);
        ListView list = industries.findViewById(R.id.industriesLV);
        until(() -> list.getAdapter() != null);
        // Picks row 2 once the list's adapter has loaded.
        list.performItemClick(null, 2, 2);
        // The industries screen's result is handed back to the form by hand, as the system would.
        shadowOf(screen).receiveResult(pick, shadowOf(industries).getResultCode(), shadowOf(industries).getResultIntent());
        type(screen, R.id.passwordET, "abc123");
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /** The screen the app opened last (the system's permission requests aside). */
    private Intent started() {
        Intent[] next = new Intent[1];
        // Each poll pops one intent, so permission-request intents are consumed and skipped until
        // a real screen launch appears.
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    private static Activity open(Intent intent) {
        try {
            // Builds the activity class named by the intent's component with that intent, so the
            // screen sees its extras.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of this view in the dialog shown last, "" when none shows. */
    private static String shown(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists, when it is hidden, or when the view is missing or not
        // a TextView.
        View v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private void push(String extras) {
        // Imitates JPush's message-received broadcast, aimed at the app's own package with that
        // package as category.
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        app.sendBroadcast(i.putExtra("cn.jpush.android.TITLE", "新任务").putExtra("cn.jpush.android.MESSAGE", "巡检").putExtra("cn.jpush.android.EXTRA", extras));
        // Draining the main looper lets the receiver handle the broadcast before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
