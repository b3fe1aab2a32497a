/*
 * Drives the app end to end under Robolectric, from the package's launcher activity through the
 * login screen to the main screen's tabs, against a StandInServer whose url() goes into the
 * "hap.passport.url" system property. Each started intent is followed by building the activity it
 * names, and every controller built is kept so the teardown can destroy the main screens. Time
 * passes by idling the main looper in small steps with short real sleeps, polled against a 15 s
 * wall-clock limit, because splash, login and network replies arrive asynchronously. The second
 * test feeds a notification, a message search hit and a member selector's result back into chats.
 */
package com.dalvomex.hap.fv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.netease.nim.uikit.business.session.activity.BaseMessageActivity.EXTRA_ACCOUNT;
import static com.netease.nim.uikit.business.session.activity.BaseMessageActivity.EXTRA_ANCHOR;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.team.CreateTeamActivity;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.main.ui.MainActivity;
import com.dalvomex.hap.server.StandInServer;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.message.SearchMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The whole app from its launcher activity: sign-in, the main screen's tabs and what joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application; its shadow records the intents that next() and the team
     * selector step read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance gets its own server, reached only through url() and stopped in stop().
     */
    private final StandInServer server = StandInServer.start(0);

    /**
     * Field initialisers run before this body, so the server exists here, and the property is set
     * before any test launches the sign-in flow.
     */
    public MainScreenTest() throws Exception {
        System.setProperty("hap.passport.url", server.url());
    }

    /**
     * Every controller made by build(), in order; the first test takes one out before destroying
     * it itself, so stop() does not destroy it twice.
     */
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    /** Main screens stay EventBus subscribers until destroyed, and would take the next test's events. */
    @After
    public void stop() {
        server.stop();
        // Only MainActivity controllers are destroyed; the other built activities are left as they
        // are.
        built.stream().filter(c -> c.get() instanceof MainActivity).forEach(ActivityController::destroy);
    }

    private <T extends Activity> T build(Class<T> type, Intent i) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist when this returns.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        built.add(c);
        return c.get();
    }

    /** Starts, as Android would, the activity asked for next, once it is asked for (15 s at most). */
    private <T extends Activity> T next(Class<T> type) {
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so an intent without a component
        // is dropped and polling goes on.
        until("nothing started", () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && i[0].getComponent() != null); // not the permission request
        // The first intent with a component must name the expected class; an intent for another
        // screen fails here rather than waiting out the limit.
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        // The intent is passed on so the new activity sees its extras, such as the account and
        // anchor checked later.
        return build(type, i[0]);
    }

    /** Lets the app's time pass (its splash and login timers need it) until done holds, 15 s at most. */
    private static void until(String what, BooleanSupplier done) {
        // done is checked before every idle, so a condition that already holds returns at once.
        // Each round sleeps 10 ms, so 15 s of real time allows at most 1500 rounds, that is at
        // most 30 s of looper time at 20 ms a round.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); idle())
            assertTrue(what, System.currentTimeMillis() < end);
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 20 ms, running the posted and delayed tasks
        // that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The real sleep gives background threads, such as network calls, time to answer; an
        // interrupt becomes an unchecked failure.
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /**
     * Collects, depth first in child order, the non-empty texts of visible views; a hidden view
     * skips its whole subtree, so texts on a hidden tab page don't count.
     */
    private static List<String> texts(View v, List<String> all) {
        if (v.getVisibility() != View.VISIBLE) return all;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) all.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), all);
        return all;
    }

    private void launch() throws Exception {
        // The launcher intent is taken from the package manager, as a home screen would take it,
        // so the entry class is not written into the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        build(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /**
     * Launches, waits for the login screen, fills in the account and password, clicks login and
     * waits for the main screen, which it returns already set up.
     */
    private MainActivity signIn() throws Exception {
        launch();
        LoginActivity login = next(LoginActivity.class);
        ((TextView) login.findViewById(R.id.userET)).setText("13800000001");
        ((TextView) login.findViewById(R.id.pwdET)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        return next(MainActivity.class);
    }

    private static void back(Activity a) {
        // Default Activity handling tracks the down event and acts on the up event, so both halves
        // of a press are sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fromTheLauncherThroughSignInToTheTabsTheNoticeBarDoubleBackAndARestartThatSignsInByItself() throws Exception {
        MainActivity main = signIn();
        TabHost host = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        // Parallel arrays: tab t must show titles[t] as its only visible text and, once clicked,
        // show shows[t] somewhere in the tab content.
        String[] titles = {"任务", "工作", "消息", "我的"}, shows = {"巡检发现异常", "考勤打卡", "通讯录", "账号安全"};
        for (int t = 0; t < titles.length; t++) {
            assertEquals(List.of(titles[t]), texts(tabs.getChildTabViewAt(t), new ArrayList<>()));
            tabs.getChildTabViewAt(t).performClick();
            // Copied into a local because t changes and cannot be captured by the lambda.
            String shown = shows[t];
            // Polled because the tab's content can fill in only after its data arrives.
            until(titles[t], () -> texts(main.findViewById(R.id.realtabcontent), new ArrayList<>()).contains(shown));
        }

        tabs.getChildTabViewAt(0).performClick();
        idle();
        // With tab 0 showing, the notice bar moves the main screen to tab index 2 and the contacts
        // pager to its last page.
        main.findViewById(R.id.rl_notice).performClick();
        idle();
        assertEquals(2, host.getCurrentTab());
        ViewPager pages = main.findViewById(R.id.vp_contacts);
        // The last page is count - 1, for example item 2 when the pager has 3 pages.
        assertEquals(pages.getAdapter().getCount() - 1, pages.getCurrentItem());

        back(main);
        // The first back only shows this toast and leaves the screen open; the second back within
        // the window finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        launch();
        // A second launch goes straight to the main screen, with no login screen in between,
        // because the session from the first sign-in is kept.
        next(MainActivity.class);
        ActivityController<? extends Activity> closed = built.stream().filter(c -> c.get() == main).findFirst().get();
        // Taken out of built so stop() destroys only the new main screen, and this one is
        // destroyed exactly once.
        built.remove(closed);
        closed.destroy();
        assertFalse("the closed main screen left the event bus", EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void notificationsSearchHitsAndTheSelectorsResultOpenTheirChats() throws Exception {
        server.paid = true;
        MainActivity main = signIn();
        // Waits until the IM client reports the IM account mapped to the signed-in user.
        until("IM login", () -> "im_zhangwei".equals(NIMClient.getAccount()));

        // The text message rides under the IM library's notification extra key, as a notification
        // tap would deliver it; the main screen must then open the chat with its sender.
        Intent notified = new Intent(app, MainActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", MessageBuilder.createTextMessage("im_lina", SessionTypeEnum.P2P, "在吗"));
        build(MainActivity.class, notified);
        assertEquals("im_lina", next(P2PMessageActivity.class).getIntent().getStringExtra(EXTRA_ACCOUNT));

        // Gives the search exactly one matching message in this chat.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("im_lina", SessionTypeEnum.P2P, "巡检报告"));
        SearchMessageActivity.start(main, "im_lina", SessionTypeEnum.P2P);
        SearchMessageActivity search = next(SearchMessageActivity.class);
        ((TextView) search.findViewById(R.id.nim_input)).setText("巡检");
        search.findViewById(R.id.nim_button).performClick();
        ListView hits = search.findViewById(R.id.nim_list);
        assertEquals(1, hits.getCount());
        // The listener is called directly with a null view; it uses only the position, and the
        // opened chat must be anchored at the hit.
        hits.getOnItemLongClickListener().onItemLongClick(hits, null, 0, 0);
        assertEquals("巡检报告", ((IMMessage) next(P2PMessageActivity.class).getIntent().getSerializableExtra(EXTRA_ANCHOR)).getContent());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        main.findViewById(R.id.ivMenu).performClick();
        // The popup is the one the menu button just showed, read from the application's shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvCreateTeam).performClick();
        // The selector is not built; its result is handed straight back to the main screen.
        Intent selector = shadowOf(app).getNextStartedActivity();
        // Request code 101 with a JSON array of two users under "keyData" becomes a create-team
        // screen whose member count reads two.
        shadowOf(main).receiveResult(selector, 101, new Intent().putExtra("keyData",
                "[{\"userid\":1,\"username\":\"zhangwei\",\"im_uuid\":\"im_zhangwei\"},{\"userid\":2,\"username\":\"lina\",\"im_uuid\":\"im_lina\"}]"));
        assertEquals("2人", ((TextView) next(CreateTeamActivity.class).findViewById(R.id.tvTeamNumCount)).getText().toString());
    }
}
