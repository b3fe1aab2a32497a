/*
 * Exercises global search and group creation through the real activities. Before each test a fresh
 * StandInServer starts, the app signs in, the user list PersonSlector caches for the arguments
 * "1","1" is loaded, and IM logs in. row() renders one adapter row without layout, and started()
 * pops the class of the next activity an activity launched. The search test types queries and
 * checks the grouping, the show-more expansion and where each row and row button leads. It then
 * creates a team and sends messages so that hits group per session. The team test feeds
 * CreateTeamActivity a user list, drives its member grid's remove and add cells and the name
 * check, and creates the team, which fails once while IM is logged out.
 */
package com.dalvomex.hap.fv.im;

import static com.dalvomex.hap.fv.im.Im.click;
import static com.dalvomex.hap.fv.im.Im.clickRow;
import static com.dalvomex.hap.fv.im.Im.idle;
import static com.dalvomex.hap.fv.im.Im.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.global.GlobalSearchActivity;
import com.dalvomex.hap.fv.im.global.GlobalSearchDetailActivity;
import com.dalvomex.hap.fv.im.team.CreateTeamActivity;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.Gson;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.activity.SimplePersonSelectorActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 4 and 6: global search, and a group chat made through CreateTeamActivity, signed in as zhangwei (tenant 1). */
@RunWith(RobolectricTestRunner.class)
public class ImSearchTeamTest {

    private StandInServer server;
    private final Activity host = Im.host();
    private List<User> users;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        Im.signIn(server, "zhangwei");
        // Later steps index this list by position: per the comment in the team test, entries 0, 1,
        // 2 and 4 are the owner and three others.
        users = PersonSlector.getUserListFromCache("1", "1");
        Im.login("im_zhangwei");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static View row(ListView list, int position) {
        // A null convertView gives a fresh row each call, so its child views can be clicked
        // without the ListView being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String started(Activity a) {
        // Each call consumes one launched intent, so two calls in a row read two different
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void globalSearchGroupsShowsMoreAndOpensChatsCardsAndHits() {
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.searchResultList);
        ((EditText) search.findViewById(R.id.edit_search)).setText("a"); // zhangwei lina wangqiang zhaomin liuyang
        // Five contacts match "a", but the all-results tab caps the section, and row 4 is the
        // show-more link.
        assertEquals(5, list.getCount());
        assertEquals("查看更多联系人", ((TextView) row(list, 4).findViewById(R.id.tv_nickname)).getText().toString());
        // The show-more link switches to the contacts tab rb_1, which lists every match and brings
        // the count to 6.
        row(list, 4).findViewById(R.id.rl_more).performClick();
        assertTrue(((RadioButton) search.findViewById(R.id.rb_1)).isChecked());
        assertEquals(6, list.getCount());
        // Row 1 is the signed-in user and row 4 is an inactive account: both answer with a toast
        // rather than a launch.
        clickRow(list, 1);
        assertEquals("暂时不能跟自己聊天", ShadowToast.getTextOfLatestToast());
        clickRow(list, 4);
        assertEquals("未激活", ShadowToast.getTextOfLatestToast());
        clickRow(list, 2);
        assertEquals("im_lina", shadowOf(search).getNextStartedActivity().getStringExtra("account"));
        View lina = row(list, 2);
        // The avatar and the message icon each open the person card, and each started() call
        // consumes one of those launches.
        lina.findViewById(R.id.head_layout).performClick();
        assertEquals("com.dalvomex.hap.fv.modules.message.ui.PersonCardActivity", started(search));
        lina.findViewById(R.id.iv_persion_msg).performClick();
        assertEquals("com.dalvomex.hap.fv.modules.message.ui.PersonCardActivity", started(search));
        // The call icon opens an action sheet; option 1 starts ACTION_DIAL with the contact's tel:
        // URI.
        lina.findViewById(R.id.iv_call).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_options)).getChildAt(1).performClick();
        Intent dial = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());

        // create returns the newest team's id, and queryTeamBlock turns it into the Team used for
        // the team-message send and the click check.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(create("周会", "im_lina"));
        // hits keeps the two P2P messages; hits[0] is later matched against the anchor of the
        // opened chat.
        IMMessage[] hits = Im.send("im_lina", "im_zhangwei", SessionTypeEnum.P2P, "im_lina", "开会了", "会议改到三点");
        Im.send("im_lina", team.getId(), SessionTypeEnum.Team, "im_zhangwei", "会议纪要");
        ((RadioButton) search.findViewById(R.id.rb_0)).setChecked(true);
        ((EditText) search.findViewById(R.id.edit_search)).setText("会");
        // Switching back to rb_0 and typing a character found in the team name and in all three
        // messages fills the team and message sections.
        assertEquals(5, list.getCount()); // 我的群组, 周会, 聊天记录, the team's hit, then lina's (older)
        clickRow(list, 1);
        assertEquals(team.getId(), shadowOf(search).getNextStartedActivity().getStringExtra("account"));
        // The P2P session with two matching messages shows one summary row whose second line gives
        // the hit count.
        assertEquals("2条相关聊天记录", ((TextView) row(list, 4).findViewById(android.R.id.text2)).getText().toString());
        // A single team hit opens TeamMessageActivity directly, with the matched message as its
        // "anchor" extra.
        clickRow(list, 3);
        Intent at = shadowOf(search).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), at.getComponent().getClassName());
        assertEquals("会议纪要", ((IMMessage) at.getSerializableExtra("anchor")).getContent());
        // The summary row opens GlobalSearchDetailActivity listing both hits, and index 1 in that
        // list is the first message sent.
        clickRow(list, 4);
        GlobalSearchDetailActivity detail = next(search, GlobalSearchDetailActivity.class);
        ListView found = detail.findViewById(R.id.searchResultList);
        assertEquals(2, found.getCount());
        clickRow(found, 1);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hits[0].getUuid(), ((IMMessage) chat.getSerializableExtra("anchor")).getUuid());
    }

    /**
     * Creates a team with the given name and members, and returns the id of the last team in the
     * block query's list.
     */
    private static String create(String name, String... members) {
        Map<TeamFieldEnum, Serializable> f = new HashMap<>();
        f.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(f, Arrays.asList(members));
        // Lets the creation finish before the team list is queried; without it the new team might
        // be missing.
        idle();
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        return teams.get(teams.size() - 1).getId();
    }

    @Test
    public void groupChatIsMadeFromTheSelectedUsersWithMembersAddedAndRemoved() {
        // zhangwei (the owner, dropped), lina, wangqiang (no IM account), liuyang
        CreateTeamActivity.startCreateTeamActivity(host, new ArrayList<>(Arrays.asList(users.get(0), users.get(1), users.get(2), users.get(4))));
        CreateTeamActivity create = next(host, CreateTeamActivity.class);
        TextView count = create.findViewById(R.id.tvTeamNumCount);
        EditText name = create.findViewById(R.id.tvTeamName);
        GridView grid = create.findViewById(R.id.gv);
        assertEquals("4人", count.getText().toString());
        assertEquals("zhangwei,lina,wangqiang", name.getHint().toString());
        assertEquals(5, grid.getCount());

        // Position 4 is the remove cell here, and it launches SimplePersonSelectorActivity with
        // the current members.
        grid.performItemClick(null, 4, 4); // remove cell
        Intent pick = shadowOf(create).getNextStartedActivity();
        // The selector is built from the launched intent; the RecyclerView must be measured and
        // laid out before getChildAt returns rows.
        SimplePersonSelectorActivity selector = Robolectric.buildActivity(SimplePersonSelectorActivity.class, pick).setup().get();
        RecyclerView people = selector.findViewById(R.id.simple_person_list);
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        // Checking the second listed person marks them for removal, and the hint below shows that
        // person gone.
        people.getChildAt(1).findViewById(R.id.personselection_activity_normal_selection_list_item_check_img).performClick();
        click(selector, R.id.simple_person_ok);
        // The selector's result is handed back by hand with RESULT_OK, as the system would when it
        // finishes.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("3人", count.getText().toString());
        // Three people now, and the hint holds the owner plus both remaining names.
        assertEquals("zhangwei,wangqiang,liuyang", name.getHint().toString());

        // With two member cells left, the add cell has moved to index 2.
        grid.performItemClick(null, 2, 2); // add cell: the person selector, whose picks come back as "keyData"
        Intent add = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(add, 101, new Intent().putExtra("keyData", new Gson().toJson(Arrays.asList(users.get(1), users.get(4)))));
        // Two picks give 3 + 2 = 5, but one pick is already a member, so the count only rises to
        // 4: a duplicate is not added twice.
        assertEquals("4人", count.getText().toString());

        name.setText("项目 组");
        // A name containing a space is refused with a toast before any team is created.
        click(create, R.id.btEnsure);
        assertEquals("群名称不能包含空格", ShadowToast.getTextOfLatestToast());
        name.setText("项目组");
        // With IM logged out, createTeam fails and its error code shows in the dialog title.
        NIMClient.getService(AuthService.class).logout();
        click(create, R.id.btEnsure);
        assertEquals("创建群聊失败,错误码:408", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        Im.login("im_zhangwei");
        click(create, R.id.btEnsure);
        // On success the screen finishes and opens the new team's chat, whose "account" extra is
        // the team id.
        assertTrue(create.isFinishing());
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(chat.getStringExtra("account"));
        assertEquals("项目组", team.getName());
        // The member without an IM account is left out of the created team; the list must match in
        // this exact order.
        assertEquals(Arrays.asList("im_zhangwei", "im_liuyang", "im_lina"), team.getMembers());
    }
}
