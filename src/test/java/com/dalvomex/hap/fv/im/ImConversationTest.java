/*
 * Drives the conversations tab inside a Robolectric activity against a StandInServer that starts
 * on a free port before each test and stops after it. show() attaches a fresh ChatFragment to the
 * shared host, and bar() and barText() then read its IM status bar, with barText giving null
 * whenever the bar is hidden. One test clicks the bar for three users in turn: one refused by the
 * plan check, one that logs in after a token request, and one with no IM account. The other seeds
 * team and P2P messages from two IM logins, then checks digests, the unread total, which chat each
 * row opens, and the bar's text as the connection drops, goes offline and meets a wrong token.
 */
package com.dalvomex.hap.fv.im;

import static com.dalvomex.hap.fv.im.Im.clickRow;
import static com.dalvomex.hap.fv.im.Im.idle;
import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.reminder.ReminderManager;
import com.dalvomex.hap.fv.im.session.extension.StickerAttachment;
import com.dalvomex.hap.fv.modules.message.ui.ChatFragment;
import com.dalvomex.hap.launcher.Device;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1 and 2: the conversations tab (ChatFragment), its IM status bar and the manual IM login behind the plan check. */
@RunWith(RobolectricTestRunner.class)
public class ImConversationTest {

    private StandInServer server;
    /**
     * Built once per test instance; each call to show() adds another ChatFragment to the same
     * content container, and chat always points at the newest one.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private ChatFragment chat;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick any free port, so tests never collide on a fixed one.
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ChatFragment show() {
        chat = new ChatFragment();
        // commitNow attaches the fragment synchronously, so chat.getView() is usable as soon as
        // show() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        idle();
        return chat;
    }

    private View bar() {
        return chat.getView().findViewById(R.id.liWarning);
    }

    private String barText() {
        // Any visibility other than VISIBLE, GONE or INVISIBLE, yields null, which lets tests
        // assert "no bar" with assertNull.
        return bar().getVisibility() == View.VISIBLE ? ((TextView) chat.getView().findViewById(R.id.tvWarning)).getText().toString() : null;
    }

    private void tapBar() {
        bar().performClick(); // the token request's answer comes back through the main looper
        // Polls until the IM status is LOGINED, so tapBar only fits a tap that is expected to log
        // in.
        until(() -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    @Test
    public void manualImLoginIsRefusedUnpaidLogsInWhenPaidAndNeedsAnImAccount() throws Exception {
        // The false flag makes this sign-in the unpaid case named in the test, so the tap below
        // ends in a plan-limit toast and the status stays UNLOGIN.
        Im.signIn(server, "zhangwei", false);
        show();
        assertEquals("未登录,点击登录即时通讯服务器", barText());
        bar().performClick();
        assertEquals("由于当前套餐额度限制,今日无法登录,请明天再试!", ShadowToast.getTextOfLatestToast());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());

        Im.signIn(server, "lina"); // paid; lina has an IM account but no token yet: the app asks im_m for one
        show();
        tapBar();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("im_lina", NimUIKit.getAccount());
        assertNull(barText());

        // Logging out first keeps the previous user's LOGINED session from carrying over to the
        // next sign-in.
        NIMClient.getService(AuthService.class).logout();
        Im.signIn(server, "wangqiang");
        show();
        bar().performClick();
        // This account has no IM account, so the tap stops with a toast about the missing IM uuid
        // instead of logging in.
        assertEquals("未获取到im_uuid，请重新登陆后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationsShowDigestsAndUnreadOpenChatsAndTheBarNamesTheStatus() throws Exception {
        Im.signIn(server, "zhangwei");
        // createTeam below runs under the current IM login, which makes this account the team's
        // owner.
        Im.login("im_zhangwei");
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "项目组");
        NIMClient.getService(TeamService.class).createTeam(fields, Collections.singletonList("im_lina"));
        // Lets the team creation finish before queryTeamListBlock; index 0 is this team because
        // the server starts empty in every test.
        idle();
        String team = NIMClient.getService(TeamService.class).queryTeamListBlock().get(0).getId();
        Im.send("im_lina", "im_zhangwei", SessionTypeEnum.P2P, "im_liuyang", "你好");
        // The sticker goes out as a custom attachment, and its digest in the list shows as a
        // bracketed placeholder rather than the attachment's text.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage("im_zhangwei", SessionTypeEnum.P2P, new StickerAttachment("ajmd", "ajmd001")));
        // The tip is sent from the other account; its remote extension's "content" value is the
        // text the list shows as the team row's digest.
        Im.login("im_lina");
        IMMessage tip = MessageBuilder.createTipMessage(team, SessionTypeEnum.Team);
        tip.setRemoteExtension(Collections.<String, Object>singletonMap("content", "lina 修改了群名"));
        NIMClient.getService(MsgService.class).sendMessage(tip);
        Im.login("im_zhangwei");

        show();
        assertNull("logged in already: no bar", barText());
        // The conversation list is the root view of the chat fragment's first child fragment.
        ListView list = (ListView) chat.getChildFragmentManager().getFragments().get(0).getView();
        String[] digests = new String[list.getCount()];
        // Each row is built through the adapter with no convertView, so digests can be read
        // without laying out the ListView.
        for (int i = 0; i < digests.length; i++)
            digests[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nim_recent_digest)).getText().toString();
        // The asserted order is the reverse of the sending order: tip, then sticker, then the
        // first text.
        assertEquals(Arrays.asList("lina 修改了群名", "[贴图]", "你好"), Arrays.asList(digests));
        assertEquals(3, ReminderManager.getInstance().getSessionUnreadNum());
        // Row 0 is the team conversation and opens TeamMessageActivity; row 2 is the P2P chat,
        // whose "account" extra names the peer.
        clickRow(list, 0);
        assertEquals(TeamMessageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        clickRow(list, 2);
        assertEquals("im_lina", shadowOf(host).getNextStartedActivity().getStringExtra("account"));

        NIMClient.getService(AuthService.class).logout();
        // The already shown fragment updates its bar on logout without show() being called again.
        assertEquals("未登录,点击登录即时通讯服务器", barText());
        // With the network off, the tap shows the connecting text; after idle the bar reports no
        // network and a timeout toast appears.
        Device.network(false);
        bar().performClick();
        assertEquals("连接中...", barText());
        idle();
        assertEquals("当前无网络连接", barText());
        assertEquals("连接超时，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // A direct NimUIKit login with a wrong token puts the bar back to connecting; once the
        // network returns, idle ends it in the password-error text.
        NimUIKit.login(new com.netease.nimlib.sdk.auth.LoginInfo("im_zhangwei", "not-the-token"), null);
        assertEquals("连接中...", barText());
        Device.network(true);
        idle();
        assertEquals("密码错误", barText());
    }
}
