/*
 * Drives the Message tab end to end under Robolectric against a StandInServer started on a free
 * port for each test. Every test points the hap.passport.url property at that server and signs in
 * with SignIn.login. It then hosts MessageFragment in a bare FragmentActivity and walks the pager
 * pages, address book, person card, notice list and announcement screens. The server's paid flag
 * decides whether the IM client must log in, which changes the page count, the radio groups and
 * the menu. Clicks are followed by idle() so posted work lands before asserts, while until() polls
 * for results that arrive over the network.
 */
package com.dalvomex.hap.fv.modules.message;

import static com.dalvomex.hap.fv.im.Im.clickRow;
import static com.dalvomex.hap.fv.im.Im.next;
import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvomex.hap.fv.MyApp;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.SignIn;
import com.dalvomex.hap.fv.im.global.GlobalSearchActivity;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.adapter.NoticeAdapter;
import com.dalvomex.hap.fv.modules.message.business.NoticeBean;
import com.dalvomex.hap.fv.modules.message.ui.AddressListDetailActivity;
import com.dalvomex.hap.fv.modules.message.ui.AnnounceActivity;
import com.dalvomex.hap.fv.modules.message.ui.AnnounceDetailActivity;
import com.dalvomex.hap.fv.modules.message.ui.ChatFragment;
import com.dalvomex.hap.fv.modules.message.ui.MessageFragment;
import com.dalvomex.hap.fv.modules.message.ui.PersonCardActivity;
import com.dalvomex.hap.fv.modules.message.ui.PictureActivity;
import com.dalvomex.hap.plugin.android.cacheManager.CacheManager;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiPersonSelecorActivity;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.team.business.NimTeamBusiness;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The Message tab's jobs through its screens, signed in through LoginBusiness against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() on each call, so helpers reading host.get() always act on the most recently
     * opened tab.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port; url() then reports it, and the property must
        // be set before signIn so login reaches this server.
        server = StandInServer.start(0);
        System.setProperty("hap.passport.url", server.url());
        // Starts each test with the IM client signed out, whatever an earlier test in the same
        // process left behind.
        NIMClient.getService(AuthService.class).logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theTabShowsTheTenantItsPagesWithImTheSlidingTagSearchAndGroupChat() {
        // Unpaid, so IM stays logged out; this is what makes the first menu attempt at the end of
        // the test give the not-logged-in toast.
        signIn("zhangwei", null, false);
        ViewPager vp = open();
        assertEquals("示范科技有限公司", text(host.get(), R.id.titleTV));
        // With IM there are three pages, and the chat page sits at index 0.
        assertEquals(3, vp.getAdapter().getCount());
        assertTrue(page(vp, 0) instanceof ChatFragment);
        assertEquals(View.GONE, host.get().findViewById(R.id.rg_contacts2).getVisibility());
        // rb_1 maps to pager index 2 here, the notice page.
        click(host.get(), R.id.rb_1);
        assertEquals(2, vp.getCurrentItem());
        // Moving the pager directly and idling checks the other direction: the page-change
        // listener must re-check the radio buttons.
        vp.setCurrentItem(1, false);
        idle();
        RadioButton rb0 = host.get().findViewById(R.id.rb_0), rb1 = host.get().findViewById(R.id.rb_1);
        assertTrue(rb0.isChecked());
        assertFalse(rb1.isChecked());
        // Three tabs, so the tag's centre offset is W/6 and each tab is W/3 wide.
        assertTagFollows(vp, 6, 3);

        click(host.get(), R.id.iv_search);
        // getNextStartedActivity consumes the intent, so the later check on the selector sees only
        // activities started after this one.
        assertEquals(GlobalSearchActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        createTeamFromTheMenu();
        assertEquals("您未登录聊天服务器，请重新登录", ShadowToast.getTextOfLatestToast());
        // Signs in again as paid on the same host, waiting for LOGINED, so the second menu attempt
        // passes the IM check and opens the person selector.
        signIn("zhangwei", null, true);
        createTeamFromTheMenu();
        Intent selector = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MultiPersonSelecorActivity.class.getName(), selector.getComponent().getClassName());
    }

    @Test
    public void withoutImTheTabHasAddressBookAndNoticesAndSaysWhenThereAreNoNotices() {
        // Tenant 2 without IM gives another company with two pages; the contacts radio group and
        // the group-chat menu are hidden.
        signIn("zhoujie", 2L, false);
        ViewPager vp = open();
        assertEquals("示范物业服务公司", text(host.get(), R.id.titleTV));
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(View.GONE, host.get().findViewById(R.id.rg_contacts).getVisibility());
        assertEquals(View.GONE, host.get().findViewById(R.id.ivMenu).getVisibility());
        // Without IM, rb_3 maps to pager index 1, the notice page.
        click(host.get(), R.id.rb_3);
        assertEquals(1, vp.getCurrentItem());
        vp.setCurrentItem(0, false);
        idle();
        assertTrue(((RadioButton) host.get().findViewById(R.id.rb_2)).isChecked());
        RecyclerView notices = page(vp, 1).getView().findViewById(R.id.recyclerView_announce);
        // An empty notice list shows a single placeholder row rather than no rows.
        until(() -> notices.getChildCount() == 1 && "暂无通知".equals(text(notices.getChildAt(0), R.id.tv_text)));
        // Two tabs: centre offset W/4 and step W/2.
        assertTagFollows(vp, 4, 2);
    }

    @Test
    public void theAddressBookListsTheOrgTreeRefreshesTheTeamCountAndOpensTheOwnOrg() {
        // Paid, because the team count and the team creation below need a logged-in IM client.
        signIn("zhangwei", null, true);
        View book = page(open(), 1).getView();
        ListView list = book.findViewById(R.id.listAddress);
        // The adapter is set only after the org data loads asynchronously.
        until(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("通讯录", "组织架构", "行政组", "承包商"), rowNames(list));
        TextView count = book.findViewById(R.id.tvTeamCount);
        String before = count.getText().toString();
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "巡检群");
        // Creates the team through TeamService directly, outside the UI, so only the
        // pull-to-refresh below can bring the new count onto the screen.
        NIMClient.getService(TeamService.class).createTeam(fields, Arrays.asList("im_lina"));
        pull(book.findViewById(R.id.springview));
        // Waits for any change first, then checks the text matches the IM count and is exactly one
        // more than before.
        until(() -> !count.getText().toString().equals(before));
        assertEquals(String.valueOf(new NimTeamBusiness().queryTeamListCount()), count.getText().toString());
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(count.getText().toString()));

        // Row 2 opens the signed-in user's own org, row 3 the contractors.
        clickRow(list, 2);
        Activity org = next(host.get(), AddressListDetailActivity.class);
        assertEquals("示范科技有限公司", text(org, R.id.base_title));
        assertNotNull(view(org, "zhangwei")); // opened at the own org, 行政组
        clickRow(list, 3);
        assertEquals("合作承包商", text(next(host.get(), AddressListDetailActivity.class), R.id.base_title));
    }

    @Test
    public void anOrgShowsItsSubOrgsAndPeopleAndThePersonCardShowsTheServersDetails() {
        signIn("zhangwei", null, true);
        ListView list = page(open(), 1).getView().findViewById(R.id.listAddress);
        until(() -> list.getAdapter() != null);
        // Row 1 opens the org tree at its root.
        clickRow(list, 1);
        Activity org = next(host.get(), AddressListDetailActivity.class);
        // Tapping the company row expands it to show its sub-orgs and people.
        tap(org, "示范科技有限公司");
        for (String sub : new String[]{"综合管理部", "运维部", "外协单位"}) assertNotNull(view(org, sub));
        tap(org, "zhoujie");
        PersonCardActivity card = next(org, PersonCardActivity.class);
        assertEquals("周杰", text(card, R.id.tvHeadName));
        ListView info = card.findViewById(R.id.lvScroll);
        // The card loads three info rows; the first is not checked, only rows 1 and 2 (department
        // and email).
        until(() -> info.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("部门 示范科技有限公司", "邮箱 zhoujie@example.com"), infoRows(info).subList(1, 3));
        assertEquals("示范科技有限公司", text(card, R.id.tvCompanyName));
        // The phone number starts masked with its middle digits hidden; tvShow toggles between the
        // full and masked form, and its label flips with it.
        assertEquals("138*****007 显示", text(card, R.id.tvPhoneNum) + " " + text(card, R.id.tvShow));
        click(card, R.id.tvShow);
        assertEquals("13800000007 隐藏", text(card, R.id.tvPhoneNum) + " " + text(card, R.id.tvShow));
        click(card, R.id.tvShow);
        assertEquals("138*****007", text(card, R.id.tvPhoneNum));

        // The dial intent always carries the full number, even when the masked form is showing.
        click(card, R.id.rePhone);
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000007", dial.getDataString());
        click(card, R.id.reMessage);
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is the person's IM account, the user name with an im_ prefix.
        assertEquals("im_zhoujie", chat.getStringExtra("account"));
    }

    @Test
    public void noticesShowTheEntryTheHtmlNoticesAModuleFilterAndTheCacheWhenOffline() {
        signIn("zhangwei", null, false);
        ViewPager vp = open();
        // Without IM, rb_1 still selects pager index 2, the notice page, as the assertion below
        // shows.
        click(host.get(), R.id.rb_1);
        View page = page(vp, 2).getView();
        until(() -> "新版考勤制度发布".equals(text(page, R.id.tv_annTitle)));
        // iv_num is the marker shown when there are unread announcements.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_num).getVisibility());
        RecyclerView rv = page.findViewById(R.id.recyclerView_announce);
        until(() -> rv.getAdapter().getItemCount() == 4);
        idle();
        // Creates and binds a row by hand for position 3 with view type 1, so its text can be read
        // whether or not the RecyclerView has laid that row out.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 1);
        rv.getAdapter().bindViewHolder(row, 3);
        assertEquals("巡检管理 巡检任务已派发", text(row.itemView, R.id.tv_type) + " " + text(row.itemView, R.id.tv_title));
        CharSequence html = ((TextView) row.itemView.findViewById(R.id.tv_content)).getText();
        assertEquals("配电房月度巡检已派发给您，请于 28 日前完成。", html.toString().trim());
        // The notice content is HTML rendered to a Spanned; exactly one StyleSpan shows that a
        // single styled run survived the conversion.
        assertEquals(1, ((Spanned) html).getSpans(0, html.length(), StyleSpan.class).length);

        click(page, R.id.rl_all_notice);
        ListView modules = page.findViewById(R.id.listviews);
        assertEquals(View.VISIBLE, modules.getVisibility());
        assertEquals(Arrays.asList("所有通知", "巡检管理", "故障报修"), names(modules));
        // Picking the second module narrows the list from four notices to two.
        clickRow(modules, 1);
        until(() -> rv.getAdapter().getItemCount() == 2);
        // Moves the main looper's clock on 300 ms, so delayed work such as hiding the module list
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("巡检管理", text(page, R.id.tv_announce));
        assertEquals(View.GONE, modules.getVisibility());
        click(page, R.id.rl_all_notice);
        assertEquals(View.VISIBLE, modules.getVisibility());
        // Tapping the cover behind the module list also closes it and resets the arrow icon.
        click(page, R.id.view_cover);
        assertEquals(View.GONE, modules.getVisibility());
        assertEquals(R.mipmap.icon_triangle_off, shadowOf(page.findViewById(R.id.iv_down).getBackground()).getCreatedFromResId());

        // With the server down, a freshly opened tab can only fill the notice list from
        // CacheManager.
        server.stop();
        vp = open();
        click(host.get(), R.id.rb_1);
        RecyclerView cached = page(vp, 2).getView().findViewById(R.id.recyclerView_announce);
        // The cache holds the last fetched list, here the two notices left by the module filter.
        assertEquals(2, cached.getAdapter().getItemCount());
        assertNotNull(find(cached, v -> v instanceof TextView && "巡检发现异常".equals(((TextView) v).getText().toString())));
        assertTrue(CacheManager.get("fv_noticeUser_noticeList").contains("巡检任务已派发"));
    }

    @Test
    public void announcementsListReadStateDetailWithAttachmentsAndTheirPictures() {
        signIn("zhangwei", null, false);
        ViewPager vp = open();
        click(host.get(), R.id.rb_1);
        View notices = page(vp, 2).getView();
        // Waits for the unread marker, which shows the announcement header has loaded.
        until(() -> notices.findViewById(R.id.iv_num).getVisibility() == View.VISIBLE);
        click(notices, R.id.rl_tell);
        // Builds AnnounceActivity from the intent the click started, so any extras it carries
        // reach the screen.
        ActivityController<AnnounceActivity> list = Robolectric.buildActivity(AnnounceActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.listview);
        // Checks both item count and child count, so the rows are laid out before their views are
        // read.
        until(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        assertEquals("新版考勤制度发布", text(rows.getChildAt(0), R.id.tv_content));
        int unread = app.getResources().getColor(R.color.clickColor), read = app.getResources().getColor(R.color.white);
        // Unread rows use clickColor as background and read rows use white; the third announcement
        // starts unread.
        assertEquals(unread, background(rows.getChildAt(2)));

        rows.getChildAt(2).performClick();
        AnnounceDetailActivity detail = next(list.get(), AnnounceDetailActivity.class);
        RecyclerView grid = detail.findViewById(R.id.rv_gridview);
        // The attachment grid gets its adapter only once the detail has loaded.
        until(() -> grid.getAdapter() != null);
        idle();
        assertEquals("关于五一假期安排的通知", text(detail, R.id.tv_title));
        assertEquals("5月1日至5日放假，共5天。\n\n值班安排见附件。", text(detail, R.id.annc_content).trim());
        assertEquals("附件(2)", text(detail, R.id.tv_document));
        assertEquals(2, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.iv_pic)).getDrawable());
        // Tapping the second picture opens PictureActivity at index 1; only the selected thumbnail
        // in the strip has a background.
        grid.getChildAt(1).performClick();
        PictureActivity pictures = next(detail, PictureActivity.class);
        ViewPager pager = pictures.findViewById(R.id.vp_picture);
        RecyclerView strip = pictures.findViewById(R.id.rv_horizontal);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(0).findViewById(R.id.iv).getBackground() == null && strip.getChildAt(1).findViewById(R.id.iv).getBackground() != null);
        assertTrue(pictures.getIntent().getStringArrayListExtra("newPicList").get(0).contains("getBaseImageM.jpg?attachdataid=901&"));
        // Tapping the first thumbnail moves the pager to 0 and moves the highlight to it.
        strip.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(strip.getChildAt(0).findViewById(R.id.iv).getBackground());

        // Pause and resume makes the list reload, so the row just opened turns white while the
        // first row stays unread.
        list.pause().resume();
        until(() -> background(rows.getChildAt(2)) == read);
        assertEquals(unread, background(rows.getChildAt(0)));
        rows.getChildAt(0).performClick();
        next(list.get(), AnnounceDetailActivity.class);
        idle();
        // After the first announcement is opened as well, refreshing the notice page must hide the
        // unread marker.
        pull(notices.findViewById(R.id.springview));
        until(() -> notices.findViewById(R.id.iv_num).getVisibility() == View.GONE);

        server.stop(); // a refresh that fails keeps the rows shown
        pull(list.get().findViewById(R.id.springview));
        assertEquals(3, rows.getAdapter().getItemCount());
        pull(notices.findViewById(R.id.springview));
        // The notice page also keeps its four rows when its refresh fails.
        assertEquals(4, ((RecyclerView) notices.findViewById(R.id.recyclerView_announce)).getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAppendsTheNextPageOfAnnouncements() throws Exception {
        // Replaces the default server with one whose first tenant has 18 extra copies of its first
        // announcement, ids 100 to 117.
        server.stop();
        server = StandInServer.start(0, db -> {
            JsonArray a = db.getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("announcements");
            for (int i = 0; i < 18; i++) {
                JsonObject c = a.get(0).getAsJsonObject().deepCopy();
                c.addProperty("anncid", 100 + i);
                a.add(c);
            }
        });
        // The new server has a new port, so the property must be set again before signing in.
        System.setProperty("hap.passport.url", server.url());
        signIn("zhangwei", null, false);
        AnnounceActivity list = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.listview);
        // 3 announcements plus 18 copies give 21; the first page shows 20 of them.
        until(() -> rows.getAdapter().getItemCount() == 20);
        rows.scrollToPosition(19);
        idle();
        // Drags upward from y 250 to 10 at the end of the list to trigger load more, which appends
        // the one remaining row: 20 + 1 = 21.
        drag(list.findViewById(R.id.springview), 250, 220, 10, 10);
        until(() -> rows.getAdapter().getItemCount() == 21);
    }

    @Test
    public void aNoticeWithoutContentShowsNoneInARecycledRow() {
        Gson gson = new Gson();
        // The second bean has no content field at all.
        NoticeAdapter adapter = new NoticeAdapter(app, Arrays.asList(gson.fromJson("{notice_content:'<p>甲</p>'}", NoticeBean.class), gson.fromJson("{}", NoticeBean.class)));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new RecyclerView(app), 1);
        adapter.bindViewHolder(row, 0);
        // Binding the same holder again with the empty bean checks that the first bean's text does
        // not stay in the recycled row.
        adapter.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_content));
    }

    // ------------------------------------------------------------------ helpers

    private void signIn(String user, Long tenant, boolean paid) {
        // Must be set before login, because the server's answer decides whether the IM client logs
        // in.
        server.paid = paid;
        // Status 1 is the success status this test expects from SignIn.login.
        assertEquals(1, ((LoginInfo) SignIn.login(user, "123456", tenant, null, null)).getStatus());
        // Only a paid login starts IM, so the wait for LOGINED is made only then.
        if (paid) until(() -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    /** The Message tab in a plain activity, as the main screen hosts it. */
    private ViewPager open() {
        // A new host each time, so a call after server.stop() shows what the tab does offline.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously; idle then runs what it posted, such as
        // its first loads.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        idle();
        return host.get().findViewById(R.id.vp_contacts);
    }

    private static Fragment page(ViewPager vp, int i) {
        // Callers read getView() on the result, so this relies on the adapter's getItem returning
        // the attached instance.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    /** Drags the pager half a page: the tag moves to the middle of the current tab and the next (tabs of W/n, centre at W/(2n)). */
    private static void assertTagFollows(ViewPager vp, int centre, int step) {
        View tag = ((View) vp.getParent()).findViewById(R.id.tv_tag);
        int at = vp.getCurrentItem();
        vp.beginFakeDrag();
        // A negative offset drags the content left, half a page towards the next tab.
        vp.fakeDragBy(-vp.getWidth() / 2f);
        float w = MyApp.SCREEN_WIDTH;
        // Example with W 1080, three tabs and page 1: 1080/6 + 360 × 1.5 = 720, minus half the
        // tag's width, with 1 px tolerance.
        assertEquals(w / centre - tag.getWidth() / 2f + w / step * (at + 0.5f), tag.getX(), 1);
        vp.endFakeDrag();
    }

    private void createTeamFromTheMenu() {
        click(host.get(), R.id.ivMenu);
        // The menu is a popup window, found through the application shadow's latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvCreateTeam).performClick();
        idle();
    }

    private static void pull(View spring) {
        // A downward drag from y 10 to 250 is the pull-to-refresh gesture.
        drag(spring, 10, 40, 250, 250);
    }

    private static void drag(View spring, float... ys) {
        // Event times run 0, 1, 2 and then 9, so the events stay in order; the x coordinate stays
        // at 10.
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
            spring.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        // The up event reads ys[3], so every call must pass at least four values; both callers
        // pass exactly four.
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, ys[3], 0));
        // Gives the spring view 200 ms of main-looper time to finish its animation and run its
        // refresh or load callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(list.getAdapter().getView(i, null, list), R.id.itemNameTV));
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        return names;
    }

    private static List<String> infoRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            rows.add(text(v, R.id.tvKey) + " " + text(v, R.id.tvValue));
        }
        return rows;
    }

    private static int background(View v) {
        // Throws ClassCastException if the row's background is not a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The shown view with this text in a screen's list (an org's or a person's row). */
    private static View view(Activity a, String text) {
        // Idles first so rows posted by a tap or load are in place before the search.
        idle();
        return find(a.findViewById(R.id.personselection_fragment_org_selection_recycle_org), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Taps the list row showing this text. */
    private static void tap(Activity a, String text) {
        ((View) view(a, text).getParent()).performClick();
        idle();
    }

    private static View find(View v, Predicate<View> p) {
        // Depth-first search in child order that skips hidden subtrees whole and returns the first
        // match, or null if none.
        if (!v.isShown()) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), p);
                if (r != null) return r;
            }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
