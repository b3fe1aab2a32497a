/*
 * Tests the Task tab's fragment hosted alone in a plain FragmentActivity after signing in through
 * Tabs.signIn, against a StandInServer whose seed data the constructor lambda edits before
 * serving. open() builds a new fragment and replaces activity and root, which text, shown, pull
 * and click read, so these helpers always act on the latest fragment. The tests drive the list by
 * simulated drags on the SpringView, item clicks and an EventBus subscriber, and wait with
 * Tabs.until for the asynchronous replies. Stopping the server or turning the device's network off
 * then checks what the cached rows do without a live server.
 */
package com.dalvomex.hap.fv.modules;

import static com.dalvomex.hap.fv.modules.Tabs.box;
import static com.dalvomex.hap.fv.modules.Tabs.host;
import static com.dalvomex.hap.fv.modules.Tabs.idle;
import static com.dalvomex.hap.fv.modules.Tabs.page;
import static com.dalvomex.hap.fv.modules.Tabs.signIn;
import static com.dalvomex.hap.fv.modules.Tabs.toast;
import static com.dalvomex.hap.fv.modules.Tabs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.modules.message.business.MessageInterface;
import com.dalvomex.hap.fv.modules.task.business.TaskData;
import com.dalvomex.hap.fv.modules.task.ui.TaskFragment;
import com.dalvomex.hap.launcher.Device;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The Task tab (TaskFragment) signed in against the stand-in server, whose tenant 1 here has no announcements,
 * task 5001 no mobile page and liuyang no nick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskTabTest {

    /**
     * Edits the seed JSON by position: the first tenant's announcements become empty, its first
     * task gets an mfunccode, and the fifth user (index 4) loses "nick".
     */
    private final StandInServer server = StandInServer.start(0, db -> {
        JsonObject t = db.getAsJsonArray("tenants").get(0).getAsJsonObject();
        t.add("announcements", new JsonArray());
        t.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("mfunccode", "meeting");
        db.getAsJsonArray("users").get(4).getAsJsonObject().remove("nick");
    });
    /**
     * Replaced by each open(); page() and the click checks read intents started from it.
     */
    private FragmentActivity activity;
    /**
     * The current fragment's view, which every lookup helper searches.
     */
    private View root;

    public TaskTabTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * With a null user the sign-in from an earlier call is reused, so a reopen starts from the
     * session and cache already in place.
     */
    private ListView open(String user) throws Exception {
        if (user != null) signIn(server, user);
        TaskFragment fragment = new TaskFragment();
        activity = host(fragment);
        root = fragment.getView();
        return root.findViewById(R.id.taskLV);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return root.findViewById(id).getVisibility();
    }

    private TaskData row(ListView list, int i) {
        // The adapter's items are cast to TaskData; an item of another type throws
        // ClassCastException.
        return (TaskData) list.getAdapter().getItem(i);
    }

    /** Drags on the SpringView (dy > 0 pulls down, dy < 0 up at the list's end) and lets go. */
    private void pull(int dy) {
        ListView list = root.findViewById(R.id.taskLV);
        // Scrolls to the first row for a pull down or the last row for a pull up, so the list sits
        // at the edge where the SpringView takes the drag.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle();
        View v = root.findViewById(R.id.springview);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre of the SpringView.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four equal steps; dy = 300 moves to y + 75, + 150, + 225 and + 300 before the up event.
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private void click(ListView list, int i) {
        // A fresh row view from the adapter is passed with position and id both i, so the list's
        // item listener runs as for a tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Joins the texts of all TextViews depth first, a newline after each child of a group, hidden
     * ones included, so the Weex page's text can be searched.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
        return all.toString();
    }

    public static class Catcher {
        Integer got;

        @Subscribe
        public void on(Integer item) {
            got = item;
        }
    }

    @Test
    public void headerAndNoticeBarShowTheSignedInUserAndTheLatestNotice() throws Exception {
        ListView list = open("13800000001");
        // 12 rows make the first page: the two cards and ten tasks.
        until(() -> list.getCount() == 12);
        assertEquals("张伟 示范科技有限公司 zhangwei 行政组", text(R.id.textAvatarTV) + " " + text(R.id.tenantNameTV) + " "
                + text(R.id.userNameTV) + " " + text(R.id.orgNameTV));
        assertEquals("巡检发现异常", text(R.id.announcement));
        assertEquals(View.VISIBLE, shown(R.id.isRead));
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        // The catcher is registered only around the click, so it sees just the event that click
        // posts.
        root.findViewById(R.id.rl_notice).performClick();
        EventBus.getDefault().unregister(catcher);
        assertEquals(Integer.valueOf(2), catcher.got);

        // the Message tab lists the notices, which reads them: a refresh hides the dot
        NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), MessageInterface.class).queryNotice(1, 10, null).execute();
        pull(300);
        until(() -> shown(R.id.isRead) == View.GONE);

        // Reopening as another account; notWork shows once that user's load ends.
        open("13800000005");
        until(() -> shown(R.id.notWork) == View.VISIBLE);
        assertEquals("无消息 刘洋", text(R.id.announcement) + " " + text(R.id.textAvatarTV));
    }

    @Test
    public void listShowsCardsAndTasksTenAPageAndTheCacheFirst() throws Exception {
        ListView list = open("13800000001");
        until(() -> list.getCount() == 12);
        assertEquals("巡检任务 2项巡检任务待执行：1号泵房日巡检、配电房周巡检", row(list, 0).getTask_title() + " " + row(list, 0).getTask_detail());
        assertEquals("异常数据", row(list, 1).getTask_title());
        View r = list.getAdapter().getView(2, null, list);
        assertEquals("|审批| 李娜的请假申请 申请人：李娜\n类型：年假\n天数：2天", ((TextView) r.findViewById(R.id.typeTV)).getText() + " "
                + ((TextView) r.findViewById(R.id.type)).getText() + " " + ((TextView) r.findViewById(R.id.tasksMessage)).getText().toString().trim());
        pull(-300);
        // The second page adds two tasks (12 to 14), so the next pull up has nothing left and says
        // so in a toast.
        until(() -> list.getCount() == 14);
        assertEquals(Long.valueOf(5012), row(list, 13).getDataid());
        pull(-300);
        until(() -> "没有更多数据".equals(toast()));
        pull(300);
        // A pull down reloads from the first page, back to 12 rows.
        until(() -> list.getCount() == 12);

        // the next start shows the cache at once; a failed refresh keeps it and says so
        server.stop();
        ListView again = open(null);
        // Checked before any waiting: the cached rows are there as soon as the fragment opens.
        assertEquals(12, again.getCount());
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("获取数据失败", box());
        assertEquals(12, again.getCount());
    }

    @Test
    public void rowsOpenTheirWeexPages() throws Exception {
        ListView list = open("13800000001");
        until(() -> list.getCount() == 12);
        click(list, 0);
        assertEquals(".base.HapWXPageActivity file://android_asset/weex/csc_m/index.js", page(activity));
        click(list, 1);
        assertEquals(".base.HapWXPageActivity file://android_asset/weex/csc_m/fault.js", page(activity));
        click(list, 3);
        // peek leaves the intent queued, so page() below still takes and checks it.
        Intent detail = shadowOf(activity).peekNextStartedActivity();
        assertEquals(".base.HapWXPageActivity file://android_asset/weex/oa_m/reimburse/detail.js?source=cardEdit&moduleCode=oa_m&functionCode=reimburse&editId=5002", page(activity));
        // The detail page is built from that very intent, so the editId it shows comes from the
        // intent's url.
        View page = Robolectric.buildActivity(HapWXPageActivity.class, detail).setup().get().getWindow().getDecorView();
        idle();
        assertTrue("the page gets the task's id", texts(page).contains("\"editId\":5002"));
        // Row 2, the approval card, only shows a toast and starts nothing.
        click(list, 2);
        assertEquals("请在电脑端进行操作！", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheBarAndCachedRowsUntilTheNetworkIsBack() throws Exception {
        ListView first = open("13800000001");
        until(() -> first.getCount() == 12);
        server.stop();
        // Turning the network off on top of the stopped server shows that the offline path sends
        // no request at all.
        Device.network(false);
        ListView list = open(null);
        idle();
        assertEquals(View.VISIBLE, shown(R.id.noNetBar));
        assertEquals(12, list.getCount());
        // No loading dialog means no refresh was attempted while offline.
        assertNull("no request while offline", ShadowDialog.getLatestDialog());

        Device.network(true);
        // Once the network is back the bar hides while the cached rows stay.
        idle();
        assertEquals(View.GONE, shown(R.id.noNetBar));
        assertEquals(12, list.getCount());
    }
}
