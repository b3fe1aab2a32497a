/*
 * Robolectric tests that drive the Mine screens (profile, password change, phone change, SMS
 * sending, enterprise switching) against a StandInServer that each test starts fresh in start()
 * and stops in stop(). Each test first signs in through SignIn.login, stores the phone, password
 * hash and plain password with SpfHelper, then builds activities and reads what they show. Server
 * replies arrive off the main thread, so the tests poll with Net.until, and next() consumes the
 * recorded activity starts one at a time, in order. The static helpers below the tests are
 * package-visible so MineHomeSettingsTest can reuse the same server setup, sign-in and view
 * reading.
 */
package com.dalvomex.hap.fv.modules.mine;

import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.SignIn;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.modules.mine.ui.BusinessDictionary;
import com.dalvomex.hap.fv.modules.mine.ui.ChangePhone;
import com.dalvomex.hap.fv.modules.mine.ui.ImportNewPhone;
import com.dalvomex.hap.fv.modules.mine.ui.MineDataActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineEnterPriseActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineEnterPriseDetailActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineModifyPasswordActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineSecurityActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineSendCode;
import com.dalvomex.hap.fv.modules.mine.ui.PasswordModificationOk;
import com.dalvomex.hap.fv.modules.mine.ui.PhoneModificationOk;
import com.dalvomex.hap.fv.modules.mine.ui.ValidatePassword;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.netkit.Net;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The Mine screens reached from the Mine tab, signed in through LoginBusiness against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * Twelve characters long, so the profile shows only its first ten followed by "...", which is
     * the value the profile test expects in nicknameTv.
     */
    static final String LONG_NICK = "张伟张伟张伟张伟张伟张伟";
    /**
     * The Robolectric application; SpfHelper reads and writes through it, so values saved in
     * signIn are the ones the screens see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /**
     * Runs before every test, so each test gets its own server on a free port and starts signed
     * out of both the app and IM.
     */
    @Before
    public void start() throws Exception {
        server = MineScreensTest.startServer("1.0.1");
    }

    /**
     * Tests that restart the server assign the new one to this field, so this stops whichever
     * server is current.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void profileShowsTheServersFieldsTheSheetsAndKeepsTheIndustryPick() {
        signIn(app, "123456");
        ActivityController<MineDataActivity> c = Robolectric.buildActivity(MineDataActivity.class).setup();
        MineDataActivity a = c.get();
        // The profile fields are filled from a server reply, so the test waits until the nickname
        // is no longer empty before reading any field.
        until(() -> text(a, R.id.nicknameTv).length() > 0);
        assertEquals("张伟张伟张伟张伟张伟...", text(a, R.id.nicknameTv));
        assertEquals("13800000001 男 1988-05-12 上海 IT|通信|电子|互联网", text(a, R.id.phoneTv) + " " + text(a, R.id.tv_sex)
                + " " + text(a, R.id.tv_birthday) + " " + text(a, R.id.tv_area) + " " + text(a, R.id.industryTV));
        a.findViewById(R.id.sex).performClick();
        // shown() collects the visible, non-empty texts of the latest dialog in view order: the
        // title, then each option, then the cancel entry.
        assertEquals("[性别选择, 男, 女, 取消]", shown().toString());
        a.findViewById(R.id.my_portrait).performClick();
        assertEquals("[设置头像照片, 拍照, 本地相册, 取消]", shown().toString());

        a.findViewById(R.id.industry).performClick();
        BusinessDictionary d = next(BusinessDictionary.class);
        RecyclerView list = d.findViewById(R.id.businessRecyc);
        until(() -> list.getAdapter() != null);
        // Draining the main looper lets any second load run before the decoration count is
        // checked; a count of 1 shows the list was set up once.
        idle();
        assertEquals("the list is loaded once", 1, list.getItemDecorationCount());
        row(list, 2).performClick();
        assertTrue(d.isFinishing());
        // The profile screen rereads the pick on resume, so without this pause and resume the old
        // industry would still be shown.
        c.pause().resume();
        assertEquals("石油炼化", text(a, R.id.industryTV));
        MineDataActivity again = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        until(() -> text(again, R.id.nicknameTv).length() > 0);
        assertEquals("石油炼化", text(again, R.id.industryTV));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheRepeatThenTheNextLoginTakesTheNewOne() {
        signIn(app, "123456");
        MineSecurityActivity s = Robolectric.buildActivity(MineSecurityActivity.class).setup().get();
        assertEquals("13800000001", text(s, R.id.security_phone_TV));
        s.findViewById(R.id.security_modify_password_RL).performClick();
        MineModifyPasswordActivity m = next(MineModifyPasswordActivity.class);
        View ok = m.findViewById(R.id.modify_password_Btn);
        type(m, R.id.modify_password_old_ET, "654321");
        type(m, R.id.modify_password_new_ET, "abc123");
        // Two of the three fields are filled here, and the button stays disabled until the
        // confirmation field has text as well.
        assertFalse(ok.isEnabled());
        type(m, R.id.modify_password_confirm_ET, "abc124");
        ok.performClick();
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
        type(m, R.id.modify_password_old_ET, "123456");
        ok.performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(m, R.id.modify_password_confirm_ET, "abc123");
        ok.performClick();
        PasswordModificationOk done = next(PasswordModificationOk.class);
        // This resends the change with "123456" as the old password. The server now refuses it,
        // and its toast text differs from the one produced by the screen's own check.
        ok.performClick(); // again from the same screen: the server refuses the old password now
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // "test_selector" holds the plain password that signIn saved, and it now follows the
        // successful change.
        assertEquals("abc123", SpfHelper.getString(app, "test_selector"));
        done.findViewById(R.id.change_Phone_Btn).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MineSecurityActivity.class.getName(), back.getComponent().getClassName());
        // The result screen returns to MineSecurityActivity with FLAG_ACTIVITY_CLEAR_TOP as its
        // only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        // Status 1 means a successful login, as in signIn, so the server now accepts only the new
        // password.
        assertEquals(0, ((LoginInfo) SignIn.login("13800000001", "123456", null, null, null)).getStatus());
        assertEquals(1, ((LoginInfo) SignIn.login("13800000001", "abc123", null, null, null)).getStatus());
    }

    @Test
    public void phoneChangeChecksPasswordNumberAndCodeWithThePictureWhenAskedThenShowsTheNewNumber() throws Exception {
        signIn(app, "123456");
        MineSecurityActivity s = Robolectric.buildActivity(MineSecurityActivity.class).setup().get();
        s.findViewById(R.id.loginPhone).performClick();
        ChangePhone c = next(ChangePhone.class);
        assertEquals("13800000001", text(c, R.id.phoneNumber));
        c.findViewById(R.id.change_Phone_Btn).performClick();
        ValidatePassword v = next(ValidatePassword.class);
        type(v, R.id.rawpassword, "654321");
        v.findViewById(R.id.confirm).performClick();
        until(() -> shown().contains("您输入的密码有误,请重新输入"));
        type(v, R.id.rawpassword, "123456");
        v.findViewById(R.id.confirm).performClick();
        ImportNewPhone p = next(ImportNewPhone.class);
        // The current number is shown in groups of 3, 4 and 4 digits: 13800000001 becomes "138
        // 0000 0001".
        assertEquals("当前号码: 138 0000 0001", text(p, R.id.nowPhone));
        type(p, R.id.newPhone, "12345678901");
        p.findViewById(R.id.importNext_Btn).performClick();
        // No wait is needed here, so the format check rejects this number before any request is
        // made.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(p, R.id.newPhone, "13800000002");
        p.findViewById(R.id.importNext_Btn).performClick();
        until(() -> shown().contains("该手机已注册,更换失败"));

        String phone = "18312345678";
        sendSms(phone); // the number got a code lately: the next send asks for the picture first
        type(p, R.id.newPhone, phone);
        p.findViewById(R.id.importNext_Btn).performClick();
        MineSendCode m = next(MineSendCode.class);
        // Both parts are required so that the test acts on the dialog that holds the picture's
        // input field, not on an earlier dialog.
        until(() -> shown().contains("确定") && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_message) != null);
        Dialog picture = ShadowDialog.getLatestDialog();
        ((EditText) picture.findViewById(R.id.dialog_normal_message)).setText(server.captcha(ReflectionHelpers.getField(m, "smsStoken")));
        picture.findViewById(R.id.dialog_positive).performClick();
        until(() -> text(m, R.id.MinephoneTV).equals("验证码已发送到：" + phone));
        // The server records each code it sends, and lastSms returns the latest one for this
        // number.
        type(m, R.id.MinecaptchaET1, server.lastSms(phone));
        m.findViewById(R.id.MinenextBtn).performClick();
        PhoneModificationOk done = next(PhoneModificationOk.class);
        assertFalse("the checking box is closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(phone, text(done, R.id.phoneNumber));
        done.findViewById(R.id.change_Phone_Btn).performClick();
        MineSecurityActivity after = next(MineSecurityActivity.class);
        assertEquals(phone, text(after, R.id.security_phone_TV));
        assertEquals(phone, SpfHelper.getString(app, "phone"));
    }

    @Test
    public void aFailedFirstSendSaysWhyAndClosesTheBox() throws Exception {
        signIn(app, "123456");
        server.stop(); // the session's module addresses now lead nowhere
        // The replacement takes a new free port and serves only so that stop() has a running
        // server; the session never learns its address.
        server = StandInServer.start(0);
        MineSendCode m = Robolectric.buildActivity(MineSendCode.class, new Intent(app, MineSendCode.class).putExtra("newPhone", "13912345678")).setup().get();
        Dialog box = ShadowDialog.getLatestDialog();
        until(() -> shown().contains("连接超时，请检查网络连接"));
        // The failure box is closed by a delayed step, so the main looper's clock is moved 3
        // seconds ahead before checking.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(box.isShowing());
        View again = m.findViewById(R.id.again);
        assertEquals("a retry is offered", View.VISIBLE, again.getVisibility());
        again.performClick();
        until(() -> shown().contains("连接超时，请检查网络连接"));
        assertEquals("and offered again", View.VISIBLE, again.getVisibility());
    }

    @Test
    public void aFailedSendAfterThePictureSaysWhyAndOffersARetry() throws Exception {
        signIn(app, "123456");
        String phone = "13912345678";
        // Sending once beforehand makes the server ask for the picture on the screen's own send.
        sendSms(phone);
        MineSendCode m = Robolectric.buildActivity(MineSendCode.class, new Intent(app, MineSendCode.class).putExtra("newPhone", phone)).setup().get();
        until(() -> shown().contains("确定") && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_message) != null);
        Dialog picture = ShadowDialog.getLatestDialog();
        ((EditText) picture.findViewById(R.id.dialog_normal_message)).setText(server.captcha(ReflectionHelpers.getField(m, "smsStoken")));
        // Restarting the server after the answer is typed makes the confirming click the only
        // request that fails.
        server.stop();
        server = StandInServer.start(0);
        picture.findViewById(R.id.dialog_positive).performClick();
        until(() -> shown().contains("连接超时，请检查网络连接"));
        assertEquals("验证码发送失败", text(m, R.id.MinephoneTV));
        assertEquals(View.VISIBLE, m.findViewById(R.id.again).getVisibility());
    }

    @Test
    public void enterprisesMarkTheCurrentOneAndSwitchingLogsOutOfImThenSignsInToTheOther() {
        server.paid = true;
        signIn(app, "123456");
        List<StatusCode> im = new ArrayList<>();
        // With true the observer is registered, and each IM status change is appended to im in the
        // order it happens.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(im::add, true);
        // An IM session must exist first, or the switch would have nothing to log out of and im
        // would stay empty.
        until(() -> NIMClient.getService(AuthService.class).getStatus() == StatusCode.LOGINED);
        MineEnterPriseActivity e = Robolectric.buildActivity(MineEnterPriseActivity.class).setup().get();
        RecyclerView list = e.findViewById(R.id.rv_enterprise);
        // rows() joins each row's visible texts with spaces and ends each row with "|", so the
        // current enterprise shows a different label from the switchable one.
        assertEquals("示范科技有限公司 当前企业|示范物业服务公司 切换|", rows(list));
        row(list, 0).performClick();
        assertEquals("示范科技有限公司", text(next(MineEnterPriseDetailActivity.class), R.id.base_title));

        // Clearing the list makes im.get(0) the first status change caused by the switch.
        im.clear();
        row(list, 1).findViewById(R.id.switching).performClick();
        until(() -> AppData.getInstance().getLoginInfo().getTenantVO().getTenantid() == 2);
        // The tenant id changes before the list is redrawn, so pending main-looper work runs
        // before the rows are read again.
        idle();
        assertEquals("IM logged out before signing in again", StatusCode.UNLOGIN, im.get(0));
        assertEquals("示范科技有限公司 切换|示范物业服务公司 当前企业|", rows(list));
        assertEquals(Long.valueOf(2), SpfHelper.getLong(app, "tenantid"));
        assertEquals("13800000001", SpfHelper.getString(app, "phone"));
        assertEquals("the password's hash, as the login screen keeps it", StandInServer.sha256("123456"), SpfHelper.getString(app, "password"));
    }

    // ---- shared with MineHomeSettingsTest ----

    /** The stand-in server on its seed data, with zhangwei's nick longer than the profile shows and the given app version. */
    static StandInServer startServer(String currentVer) throws Exception {
        // Port 0 lets the server pick a free port. The lambda edits the seed data before serving,
        // setting the first user's nick and the app version reported by appVersion.
        StandInServer server = StandInServer.start(0, db -> {
            db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("cu_nick", LONG_NICK);
            db.getAsJsonObject("appVersion").addProperty("currentVer", currentVer);
        });
        // Sign-in is pointed at this server through a system property, so this must be set before
        // any SignIn.login call.
        System.setProperty("hap.passport.url", server.url());
        // Clearing the login info and logging out of IM removes whatever an earlier test left in
        // these shared instances.
        AppData.getInstance().setLoginUserInfo(null);
        NIMClient.getService(AuthService.class).logout();
        return server;
    }

    /** Signs in as zhangwei and keeps the phone and password as the login screen does. */
    static void signIn(Context app, String pwd) {
        // Asserting status 1 makes a failed sign-in stop the test here rather than in a later
        // screen.
        assertEquals(1, ((LoginInfo) SignIn.login("13800000001", pwd, null, null, null)).getStatus());
        SpfHelper.saveString(app, "phone", "13800000001");
        // The password is stored as its SHA-256 hash, while "test_selector" below keeps the plain
        // text.
        SpfHelper.saveString(app, "password", SHAUtils.sha256Encrypt(pwd));
        SpfHelper.saveString(app, "test_selector", pwd);
    }

    /**
     * Calls the SMS endpoint directly on the session's "sy_m" module address, with an empty
     * picture answer and token, so the server records a recent send for the number.
     */
    private void sendSms(String phone) throws Exception {
        MineInterface.SendSMSBody body = new MineInterface.SendSMSBody();
        body.phoneNumber = phone;
        body.captcha = "";
        body.smsStoken = "";
        Net.ok(NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class).sendSMS(body));
    }

    /** Builds the activity the app started last, after checking its class (waiting for it when a reply starts it). */
    static <T extends Activity> T next(Class<T> c) {
        // Screens are often started from a server reply, so this waits for a start. peek leaves
        // the intent in place, and getNextStartedActivity then consumes it, so consecutive next()
        // calls take starts in order.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist when it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The texts of the dialog shown last, in view order. */
    static List<String> shown() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog gives an empty list, so checks with contains() keep failing
        // until the expected dialog is showing.
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // A hidden view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Input fields are left out so that typed values are not mistaken for shown texts, and
        // empty texts are dropped as well.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Each row's visible texts, "|" after each row. */
    private static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        // The enterprise list, for example, gives "示范科技有限公司 当前企业|示范物业服务公司 切换|".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) b.append(String.join(" ", textsOf(row(list, i)))).append('|');
        return b.toString();
    }

    private static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during measure and layout, so a fixed 1080×1920
        // pass is forced before each lookup. A row without a holder would make this line fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fails with a ClassCastException if the id does not belong to a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the field's whole content, so retyping a field drops the earlier value.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
