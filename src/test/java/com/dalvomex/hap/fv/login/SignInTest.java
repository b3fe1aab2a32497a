package com.dalvomex.hap.fv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.common.business.AccountDao;
import com.dalvomex.hap.fv.login.adapter.OptionsAdapter;
import com.dalvomex.hap.fv.login.business.HistoryInfo;
import com.dalvomex.hap.fv.login.business.ImageCaptcha;
import com.dalvomex.hap.fv.login.business.IndustryDict;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.login.ui.IndustriesActivity;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.fusionPush.FusionPush;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

/** Sign-in through LoginBusiness and the screens that compile, the login history, push and session timeout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("hap.passport.url", server.url());
        AppData.getInstance().setLoginUserInfo(null);
        NIMClient.getService(AuthService.class).logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginSetsUpTheSessionAndLogsInToImOnlyOnAPaidPlan() throws Exception {
        LoginInfo info = (LoginInfo) login("13800000001", "123456", null, null);
        assertEquals(1, info.getStatus());
        assertSame(info, AppData.getInstance().getLoginInfo());
        assertEquals(Long.valueOf(1), SpfHelper.getLong(app, "tenantid"));
        assertEquals("1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        // later calls carry the session
        MineInterface mine = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        assertEquals(15, ((List<?>) call(mine.getBusiness())).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NimUIKit.getAccount());

        server.paid = true;
        login("13800000001", "123456", null, null);
        until(() -> "im_zhangwei".equals(NimUIKit.getAccount()));
    }

    @Test
    public void wrongPasswordArrivesAsAStatusWithTheMessageAndAsksForTheCaptchaOnTheThird() throws Exception {
        for (int i = 1; i <= 3; i++) {
            LoginInfo info = (LoginInfo) login("13800000001", "654321", null, null);
            assertEquals(0, info.getStatus());
            assertEquals("用户名或密码错误", info.getErrorMsg());
            assertEquals(i == 3, info.isShowCaptcha());
        }
        assertNull(AppData.getInstance().getLoginInfo());
        ImageCaptcha c = (ImageCaptcha) call(NetKit.getInstance().createInterface(server.url(), LoginInterface.class).gotImageCaptcha());
        assertEquals(1, ((LoginInfo) login("13800000001", "123456", c.getCaptchaStoken(), server.captcha(c.getCaptchaStoken()))).getStatus());

        StandInServer gone = StandInServer.start(0);
        System.setProperty("hap.passport.url", gone.url());
        gone.stop();
        assertEquals("failed 0 连接超时，请检查网络连接", login("13800000001", "123456", null, null));
    }

    @Test
    public void industriesPickReturnsCodeAndName() {
        IndustriesActivity activity = Robolectric.buildActivity(IndustriesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.industriesLV);
        until(() -> list.getAdapter() != null);
        list.performItemClick(null, 2, 2);
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("lh", result.getStringExtra("code"));
        assertEquals("石油炼化", result.getStringExtra("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyKeepsOneRecordPerPhoneAndTheAdaptersDeleteRemovesIt() {
        AccountDao dao = new AccountDao(app);
        dao.insert(new HistoryInfo("13800000001", "阿伟", 1, "张伟"));
        dao.insert(new HistoryInfo("13800000002", "娜娜", 2, "李娜"));
        dao.insert(new HistoryInfo("13800000001", "伟哥", 3, "张伟"));
        ArrayList<HistoryInfo> rows = new ArrayList<>(dao.queryAll());
        assertEquals(2, rows.size());
        OptionsAdapter adapter = new OptionsAdapter(app, rows, dao);
        int first = rows.get(0).getPhone().equals("13800000001") ? 0 : 1;
        assertEquals("伟哥", rows.get(first).getName());
        adapter.getView(first, null, new FrameLayout(app)).findViewById(R.id.itemDeleteTV).performClick();
        assertEquals(1, adapter.getCount());
        List<HistoryInfo> left = dao.queryAll();
        assertEquals(1, left.size());
        assertEquals("13800000002", left.get(0).getPhone());
        dao.close();
    }

    @Test
    public void aPushAfterLoginShowsTheNoticeAndForwardsTheRemind() {
        login("13800000001", "123456", null, null);
        push("{\"clientId\":\"1\",\"messageId\":7,\"messageType\":\"notice\"}");
        push("{\"clientId\":\"1\",\"messageId\":8,\"messageType\":\"remind\"}");
        push("{\"clientId\":\"2\",\"messageId\":9,\"messageType\":\"notice\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertNotNull(nm.getNotificationChannel(shown.get(0).getChannelId())); // shown on Android 8.0 and later
        assertEquals("新任务", shadowOf(shown.get(0)).getContentTitle().toString());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains(FusionPush.NOTICE_ARRIVED));
        assertTrue(sent.contains(FusionPush.REMIND_ARRIVED));
        assertEquals(sent.indexOf(FusionPush.NOTICE_ARRIVED), sent.lastIndexOf(FusionPush.NOTICE_ARRIVED));
    }

    @Test
    public void aTimedOutSessionLogsOut() throws Exception {
        login("13800000001", "123456", null, null);
        SpfHelper.saveString(app, "phone", "13800000001");
        IndustriesActivity open = Robolectric.buildActivity(IndustriesActivity.class).setup().get();
        NetKit.getInstance().setHeader("expired", "1");
        MineInterface mine = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        NetKit.getInstance().action(mine.getBusiness(), null);
        until(() -> AppData.getInstance().getLoginInfo() == null);
        assertTrue(open.isFinishing());
        assertEquals("", SpfHelper.getString(app, "phone"));
    }

    private void push(String extras) {
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        app.sendBroadcast(i.putExtra("cn.jpush.android.TITLE", "新任务").putExtra("cn.jpush.android.MESSAGE", "巡检").putExtra("cn.jpush.android.EXTRA", extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the screens do; what reached the listener: the LoginInfo, "failed <status> <message>" or the Throwable. */
    private Object login(String user, String pwd, String captchaStoken, String captcha) {
        Object[] got = new Object[1];
        LoginBusiness.LoginParam p = new LoginBusiness.LoginParam();
        p.setUserName(user);
        p.setPassword(pwd);
        p.setCaptchaStoken(captchaStoken);
        p.setCaptcha(captcha);
        new LoginBusiness().login(user, app, p, new LoginBusiness.LoginListener() {
            public void loginStart() {
            }

            public void loginSuccess(LoginInfo data) {
                got[0] = data;
            }

            public void loginFailed(LoginInfo info, Integer status, String message, String level) {
                got[0] = "failed " + status + " " + message;
            }

            public void loginError(Throwable t) {
                got[0] = t;
            }
        });
        until(() -> got[0] != null);
        return got[0];
    }

    private static <T> Object call(Call<ResultData<T>> call) {
        Object[] got = new Object[1];
        NetKit.getInstance().action(call, new NetKitCallBack<T>() {
            public void success(T data) {
                got[0] = data;
            }

            public void warning(T data, Integer status, String message, String level) {
                got[0] = "warning " + message;
            }

            public void error(Throwable t) {
                got[0] = t;
            }
        });
        until(() -> got[0] != null);
        return got[0];
    }

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }
}
