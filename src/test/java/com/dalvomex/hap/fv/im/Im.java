package com.dalvomex.hap.fv.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.personselector.business.DataManager;
import com.dalvomex.hap.plugin.android.personselector.web.PersonSelectorInterface;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.robolectric.Robolectric;

/** Test support for the IM jobs: a paid sign-in against the stand-in server, NIM logins, and screen handling. */
public class Im {

    /** Signs in on a paid plan (set here, among the tests) and caches the tenant's users as the person selector does. */
    static LoginInfo signIn(StandInServer server, String user) throws Exception {
        return signIn(server, user, true);
    }

    static LoginInfo signIn(StandInServer server, String user, boolean paid) throws Exception {
        server.paid = paid;
        LoginInterface.LoginBody b = new LoginInterface.LoginBody();
        b.userName = user;
        b.password = SHAUtils.sha256Encrypt("123456");
        LoginInfo info = NetKit.getInstance().createInterface(server.url(), null, null, LoginInterface.class).login(b).execute().body().getData();
        String uid = info.getUserVO().getUserid().toString(), tid = info.getTenantVO().getTenantid().toString();
        AppData.getInstance().setLoginUserInfo(info);
        NetKit.getInstance().setHeader(info.getSt(), tid);
        DataManager.addNetDataToCache(NetKit.getInstance().createInterface(info.getMapping().get("sy_m"), info.getSt(), tid,
                PersonSelectorInterface.class).getPersonSelectorData(null, null).execute().body().getData(), uid, tid);
        return info;
    }

    /** Logs the NIM stand-in in as this account (token "tk-" + the name after "im_"). */
    static void login(String account) {
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.login(new com.netease.nimlib.sdk.auth.LoginInfo(account, "tk-" + account.substring(3)), null);
        idle();
    }

    /** Sends texts as one account, then logs in as another. */
    static IMMessage[] send(String from, String to, SessionTypeEnum type, String back, String... texts) {
        login(from);
        IMMessage[] sent = new IMMessage[texts.length];
        for (int i = 0; i < texts.length; i++) {
            NIMClient.getService(MsgService.class).sendMessage(sent[i] = MessageBuilder.createTextMessage(to, type, texts[i]));
            idle();
        }
        login(back);
        return sent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity host() {
        return Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
    }

    /** Starts, as Android would, the screen the activity asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static View click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
        return v;
    }

    /** Clicks a list row as a user would. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
