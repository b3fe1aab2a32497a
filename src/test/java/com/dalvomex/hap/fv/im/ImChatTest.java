/*
 * Robolectric tests of the chat screens: person-to-person and team message lists, the my-teams
 * list with search, the person-to-person info screen, and copying a picked video for sending. Each
 * test starts a fresh local server and signs in first. Messages from the other side come from
 * Im.send, which logs in as the sender, sends, then logs back in. Screens open by reading the
 * intent an activity started and building that activity with Im.next, and Im.idle drains the main
 * looper after each action.
 */
package com.dalvomex.hap.fv.im;

import static com.dalvomex.hap.fv.im.Im.click;
import static com.dalvomex.hap.fv.im.Im.clickRow;
import static com.dalvomex.hap.fv.im.Im.idle;
import static com.dalvomex.hap.fv.im.Im.next;
import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.im.session.activity.MessageInfoActivity;
import com.dalvomex.hap.fv.im.team.MyTeamActivity;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.helper.SendVideoHelper;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.message.MessageHistoryActivity;
import com.netease.nim.uikit.business.session.message.SearchMessageActivity;
import com.netease.nim.uikit.business.team.business.TeamBusinessFactory;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 3, 5 and 7: P2P and team chats, my teams, and a P2P chat's info screen, signed in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

    /**
     * A new server for each test, stopped in stop().
     */
    private StandInServer server;
    private final Activity host = Im.host();

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server take any free port; Im.signIn reads the address back through
        // server.url().
        server = StandInServer.start(0);
        Im.signIn(server, "zhangwei");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Team team(String name, String... members) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        // Idling the looper lets creation finish before the list is queried.
        NIMClient.getService(TeamService.class).createTeam(fields, Arrays.asList(members));
        idle();
        // Index 0 is the new team only while no other team exists, which holds for each test's
        // first call.
        return NIMClient.getService(TeamService.class).queryTeamListBlock().get(0);
    }

    private static String text(ListView list, int row, int id) {
        // Builds a fresh row view for the position instead of reading visible children, so the row
        // need not be on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void chatsShowTheirMessagesSendAndStartAtTheAnchor() {
        // Two messages arrive from the other account before the chat opens; sent keeps them for
        // the anchor check below.
        IMMessage[] sent = Im.send("im_lina", "im_zhangwei", SessionTypeEnum.P2P, "im_zhangwei", "你好", "明天开会");
        SessionHelper.startP2PSession(host, "im_lina");
        P2PMessageActivity chat = next(host, P2PMessageActivity.class);
        assertEquals("lina", ((Toolbar) chat.findViewById(R.id.nim_toolbar)).getTitle());
        ListView list = chat.findViewById(R.id.nim_list);
        // Only the two received messages are listed, and the sender's display name drops the im_
        // account prefix.
        assertEquals(2, list.getCount());
        assertEquals("lina", text(list, 0, android.R.id.text1));
        ((EditText) chat.findViewById(R.id.nim_input)).setText("收到");
        click(chat, R.id.nim_button);
        // The reply is row 2, below the two received messages, and is credited to the signed-in
        // user.
        assertEquals("收到", text(list, 2, android.R.id.text2));
        assertEquals("zhangwei", text(list, 2, android.R.id.text1));

        // Opening with sent[1] as the anchor starts the list at that message. The first message
        // drops out, leaving the anchor and the reply.
        SessionHelper.startP2PSession(host, "im_lina", sent[1]);
        list = next(host, P2PMessageActivity.class).findViewById(R.id.nim_list);
        assertEquals(Arrays.asList("明天开会", "收到"), Arrays.asList(text(list, 0, android.R.id.text2), text(list, 1, android.R.id.text2)));

        Team t = team("项目组", "im_lina");
        Im.send("im_lina", t.getId(), SessionTypeEnum.Team, "im_zhangwei", "群里好");
        SessionHelper.startTeamSession(host, t.getId());
        TeamMessageActivity teamChat = next(host, TeamMessageActivity.class);
        assertEquals("项目组", ((Toolbar) teamChat.findViewById(R.id.nim_toolbar)).getTitle());
        ((EditText) teamChat.findViewById(R.id.nim_input)).setText("好的");
        click(teamChat, R.id.nim_button);
        // Logging in as the member shows that both the member's message and the reply reached the
        // team: two in its history.
        Im.login("im_lina");
        assertEquals(2, NIMClient.getService(MsgService.class).queryMessageListBlock(t.getId(), SessionTypeEnum.Team).size());
    }

    @Test
    public void myTeamsListFilterAndOpen() {
        Im.login("im_zhangwei");
        Team first = team("项目组", "im_lina", "im_liuyang");
        team("周会", "im_lina");
        // Two teams but three list rows, because row 0 is the group header.
        assertEquals(2, TeamBusinessFactory.createTeamBusiness(TeamBusinessFactory.TYPE_NIM).queryTeamListCount());
        MyTeamActivity my = org.robolectric.Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        ListView list = my.findViewById(R.id.searchResultList);
        assertEquals(3, list.getCount());
        assertEquals("我的群组", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        ((EditText) my.findViewById(R.id.edit_search)).setText("项目");
        assertEquals(2, list.getCount());
        // The 3 counts the creator plus the two accounts passed to team().
        assertEquals("项目组(3)", text(list, 1, R.id.contacts_name));
        clickRow(list, 1);
        Intent i = shadowOf(my).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), i.getComponent().getClassName());
        // The team chat gets the team id under the account extra.
        assertEquals(first.getId(), i.getStringExtra("account"));
    }

    @Test
    public void p2pChatInfoShowsNameMutesOpensHistoryAndClears() {
        Im.send("im_lina", "im_zhangwei", SessionTypeEnum.P2P, "im_zhangwei", "你好");
        SessionHelper.startP2PSession(host, "im_lina");
        P2PMessageActivity chat = next(host, P2PMessageActivity.class);
        click(chat, R.id.nim_info);
        MessageInfoActivity info = next(chat, MessageInfoActivity.class);
        assertEquals("lina", ((TextView) info.findViewById(R.id.tvName)).getText().toString());

        Switch mute = info.findViewById(R.id.switchMute);
        // Tapping the row flips the switch and turns off notification for that account, as the
        // next assertions show.
        click(info, R.id.reMessageMute);
        assertTrue(mute.isChecked());
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify("im_lina"));
        assertEquals("开启消息免打扰成功", ShadowToast.getTextOfLatestToast());
        // With the account logged out, the next tap fails; the switch is put back on and the
        // network toast appears.
        NIMClient.getService(AuthService.class).logout();
        click(info, R.id.reMessageMute);
        assertTrue("a failure puts the switch back", mute.isChecked());
        assertEquals(info.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        // Logging back in lets the remaining steps reach the SDK.
        Im.login("im_zhangwei");

        click(info, R.id.reHead);
        Intent card = shadowOf(info).getNextStartedActivity();
        assertEquals("com.dalvomex.hap.fv.modules.message.ui.PersonCardActivity", card.getComponent().getClassName());
        // The card screen gets the User under its own class name as the extra key.
        assertEquals("lina", ((User) card.getSerializableExtra(card.getComponent().getClassName())).getUsername());
        click(info, R.id.history_query);
        // History shows the single received message.
        assertEquals(1, ((ListView) next(info, MessageHistoryActivity.class).findViewById(R.id.nim_list)).getCount());
        click(info, R.id.search_message);
        next(info, SearchMessageActivity.class);

        click(info, R.id.reClearHistory);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要清空聊天记录吗?", ((TextView) confirm.findViewById(R.id.titleTV)).getText().toString());
        // Confirming empties both the stored history and the chat list that is still open, as
        // checked below.
        confirm.findViewById(R.id.btnOk).performClick();
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NIMClient.getService(MsgService.class).queryMessageListBlock("im_lina", SessionTypeEnum.P2P).size());
        assertEquals(0, ((ListView) chat.findViewById(R.id.nim_list)).getCount());
    }

    @Test
    public void aVideoFromThePhotoSelectorIsCopiedOffTheMainThread() throws Exception {
        File video = new File(host.getFilesDir(), "clip.mp4");
        // 1 << 20 writes 1,048,576 zero bytes, which gives the copy a length to reach.
        Files.write(video.toPath(), new byte[1 << 20]);
        File[] sent = new File[1];
        // 3 is MediaStore's MEDIA_TYPE_VIDEO; the callback records the file it is handed.
        SendVideoHelper.sendVideoFromPhotoSelector(host, new Media(video.getPath(), "clip.mp4", 0, video.length(), 3), (file, md5) -> sent[0] = file);
        // The copy is named from the source's MD5 plus ".mp4" under the video storage path, so the
        // test can work out where to look.
        File copy = new File(StorageUtil.getWritePath(MD5.getStreamMD5(video.getPath()) + ".mp4", StorageType.TYPE_VIDEO));
        // This loop holds the test thread without idling the looper, so the copy can only grow if
        // it runs on another thread. It polls every 20 ms, and after 5 seconds the assertion
        // fails.
        for (long end = System.currentTimeMillis() + 5000; copy.length() < video.length(); Thread.sleep(20))
            assertTrue("the copy waits for the main thread", System.currentTimeMillis() < end);
        // Then waits until the callback has recorded the copied file.
        until(() -> sent[0] != null);
        assertEquals(copy, sent[0]);
    }
}
