/*
 * Robolectric tests for the app's ActionSheet, SpringView, AlarmFunction and BaseRecyclerAdapter,
 * driven through their real views, touch events and system services. The sheet and pull-to-refresh
 * tests share one helper each and record every listener callback as a string in the events list,
 * so that a single ordered assertion checks which calls arrived and in what order. The alarm test
 * reads back what the shadow AlarmManager and NotificationManager hold. The adapter test lays out
 * a RecyclerView at a fixed size so that its rows exist before it clicks one.
 */
package com.dalvomex.hap.fv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.BaseRecyclerHolder;
import com.dalvomex.hap.plugin.android.actionsheet.ActionSheet;
import com.dalvomex.hap.plugin.android.alarm.AlarmFunction;
import com.dalvomex.hap.plugin.android.alarm.AlarmReceiver;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own set-up activity
     * and an empty events list.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Listener callbacks append here in arrival order; each test ends by comparing the whole list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The tag key is put only when tag is non-null, so a row built without one reaches the
     * listener with a null tag and is recorded as the text "null".
     */
    private static Map<String, Object> item(String message, Object type, String tag) {
        Map<String, Object> m = new HashMap<>();
        m.put("message", message);
        m.put("type", type);
        if (tag != null) m.put("tag", tag);
        return m;
    }

    /**
     * Each call builds and shows a new sheet, which becomes ShadowDialog's latest dialog. A pick
     * is recorded as index, label and tag joined with no separator, a cancel as "cancel" and an
     * error as "error".
     */
    private void sheet(List<Map<String, Object>> items) {
        ActionSheet.Builder b = ActionSheet.createBuilder(activity);
        b.setTitle("性别选择");
        b.setItems(items);
        b.setListener(new ActionSheet.ActionListener() {
            public void onSelected(int index, String label, String tag) { events.add(index + label + tag); }
            public void onCancel() { events.add("cancel"); }
            public void onError(String msg) { events.add("error"); }
        });
        b.buildAndShow();
    }

    @Test
    public void actionSheetReportsThePickedRowOrCancelAndCloses() {
        // The first two rows use type 0 as an Integer and as a String, and the expected events
        // show both becoming option rows; the row with type "1" is expected in the cancel area
        // instead.
        List<Map<String, Object>> items = Arrays.asList(item("男", 0, "m"), item("女", "0", null), item("取消", "1", null));
        sheet(items);
        // The sheet is read back through ShadowDialog because buildAndShow returns nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup options = dialog.findViewById(R.id.action_sheet_options);
        assertEquals("性别选择", ((TextView) dialog.findViewById(R.id.action_sheet_title)).getText().toString());
        options.getChildAt(2).performClick(); // row 女 (child 0 is the title)
        // Picking a row must also dismiss the sheet; only this first pick checks that.
        assertFalse(dialog.isShowing());
        // A new sheet is shown for each further pick, since the previous one has closed.
        sheet(items);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_options)).getChildAt(1).performClick();
        sheet(items);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_cancels)).getChildAt(0).performClick();
        // An empty item list is expected to report onError.
        sheet(new ArrayList<Map<String, Object>>());
        assertEquals(Arrays.asList("1女null", "0男m", "cancel", "error"), events);
    }

    /**
     * Sends DOWN at the first y, a MOVE for each later y and UP at the last, all at x 10, with
     * event times 0, 1, 2 and so on. For example, drag(v, 100, 120, 300) sends DOWN 100, MOVE 120,
     * MOVE 300 and UP 300.
     */
    private void drag(View v, float... ys) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, ys.length, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
    }

    @Test
    public void springViewRefreshesOnAPullDownAndLoadsOnAPullUpPastTheThreshold() {
        // The SpringView wraps a ListView so that it has a scrollable child whose edges decide
        // whether a drag pulls down or pulls up.
        SpringView spring = new SpringView(activity, null);
        spring.addView(new ListView(activity));
        spring.setListener(new SpringView.OnFreshListener() {
            public void onRefresh() { events.add("refresh"); }
            public void onLoadmore() { events.add("load"); }
        });
        drag(spring, 100, 120, 160); // 30 px of pull: below the threshold
        drag(spring, 100, 120, 300);
        drag(spring, 100, 120, 300); // still refreshing: ignored
        // This ends the running refresh, so the next pull is handled again.
        spring.onFinishFreshAndLoad();
        // A drag up from 300 to 100 pulls from the bottom edge and should trigger load more.
        drag(spring, 300, 280, 100);
        assertEquals(Arrays.asList("refresh", "load"), events);
    }

    @Test
    public void removeTaskCancelsOnlyThatModulesAlarmsAndAFiredAlarmNotifies() {
        AlarmFunction alarms = AlarmFunction.getInstance();
        // One minute ahead, so none of the alarms falls due while the test runs.
        long at = System.currentTimeMillis() + 60000;
        alarms.add("inspect", at, "巡检", "该巡检了");
        alarms.add("inspect", at + 1, "巡检", "再巡检");
        alarms.add("meeting", at, "会议", "三点开会");
        ShadowAlarmManager am = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Three adds give three scheduled alarms, including the second one for the same module.
        assertEquals(3, am.getScheduledAlarms().size());
        alarms.removeTask("inspect");
        // Removing by module must drop both of its alarms and leave the other module's alone.
        assertEquals(1, am.getScheduledAlarms().size());
        // The PendingIntent of the one remaining alarm still holds the intent AlarmFunction built,
        // which carries the module as an extra.
        Intent fired = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("meeting", fired.getStringExtra("module"));
        // Delivering that intent by hand plays the part of the alarm firing.
        new AlarmReceiver().onReceive(activity, fired);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification title is read from the standard EXTRA_TITLE key of the notification
        // extras.
        assertEquals("会议", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void developShowsTheGivenListItselfAndClicksReportThePosition() {
        // Two mutable lists, so that each one can be changed after develop to show which list the
        // adapter reads from.
        List<String> first = new ArrayList<>(Arrays.asList("a", "b")), second = new ArrayList<>(Arrays.asList("x", "y", "z"));
        // Index 0 receives the parent view and index 1 the position from the click listener.
        final Object[] clicked = new Object[2];
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(activity, first, android.R.layout.simple_list_item_1) {
            public void convert(BaseRecyclerHolder holder, String item, int position, boolean isScrolling) {
                holder.setText(android.R.id.text1, item);
            }
        };
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((parent, view, position) -> { clicked[0] = parent; clicked[1] = position; });
        // After develop the adapter is expected to read from the second list itself and no longer
        // from the first.
        adapter.develop(second);
        second.add("w");
        first.clear();
        // Three items plus the one added later gives 4, and clearing the first list has no effect,
        // which shows the list was kept by reference and not copied.
        assertEquals(4, adapter.getItemCount());
        // Without an exact measure and layout, the RecyclerView has no child views for the test to
        // read or click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Child 1 is adapter position 1, bound by convert with the second list's "y".
        assertEquals("y", ((TextView) rv.getChildAt(1)).getText().toString());
        rv.getChildAt(1).performClick();
        // The listener should receive the RecyclerView itself as the parent, along with the
        // adapter position.
        assertSame(rv, clicked[0]);
        assertEquals(1, clicked[1]);
    }
}
