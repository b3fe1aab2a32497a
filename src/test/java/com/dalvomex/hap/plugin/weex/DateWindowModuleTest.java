/*
 * Opens the dateWindow module's picker from a page and plays the user's part: turning wheels with
 * synthetic drags or tapping a calendar day, then pressing the confirm button. Each pick is read
 * from the Page.Fn passed to the call, and the text shown on the date button is checked along the
 * way. The wheel checks cover clamping to a month's length and to the year range.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.Page.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** dateWindow called by a page: the user turns the wheels or taps the calendar, then 确定. */
@RunWith(RobolectricTestRunner.class)
public class DateWindowModuleTest {

    private WXSDKInstance page;

    @Before
    public void register() {
        page = Page.open();
    }

    private Dialog open(String options, Page.Fn fn) {
        // The options are the script's only argument, and the function receives the confirmed
        // value.
        page.callModuleMethod("dateWindow", "datePopWindowJs", args("[" + options + "]"), fn);
        Page.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A finger drags the wheel up by `items` rows (down when negative) and lets go. */
    private static void turn(Dialog d, int wheelId, int items) {
        Page.idle();
        View wheel = d.findViewById(wheelId);
        // Each wheel row is taken as a sixth of the wheel's height, and the drag is split into
        // four moves. A 600 px wheel with items 1 gives rows of 100 px and a step of -25, so the
        // finger moves from y 300 to y 200.
        float y = wheel.getHeight() / 2f, step = -items * (wheel.getHeight() / 6f) / 4;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y += step, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling a second lets the wheel settle on a row before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void sure(Dialog d) {
        d.findViewById(R.id.surebtn).performClick();
    }

    @Test
    public void wheelsGiveTheDayOrMonthTheyShowWithinTheMonthsLength() throws Exception {
        Page.Fn leap = new Page.Fn();
        Dialog d = open("{theme:'date',datestyle:'scroll',val:'2024-02-29'}", leap);
        turn(d, R.id.year, 1);
        // A year after the 29th of February has no such day, so the day drops to the 28th.
        assertEquals("2025-02-28", ((TextView) d.findViewById(R.id.datebtn)).getText().toString());
        sure(d);
        assertEquals("2025-02-28", leap.next());

        Page.Fn shorter = new Page.Fn();
        d = open("{theme:'date',datestyle:'scroll',val:'2023-03-31'}", shorter);
        turn(d, R.id.month, 1);
        turn(d, R.id.day, -2);
        sure(d);
        // March 31 plus one month clamps to April 30, and two days down gives the 28th.
        assertEquals("2023-04-28", shorter.next());

        Page.Fn month = new Page.Fn();
        d = open("{theme:'month',val:'2023-11',beginyear:2020,endyear:2030}", month);
        // The month theme hides the whole day column.
        assertEquals(View.GONE, ((View) d.findViewById(R.id.day).getParent()).getVisibility());
        turn(d, R.id.month, -3);
        turn(d, R.id.year, -9);
        sure(d);
        // November minus 3 is August. 2023 minus 9 would be 2014, but beginyear stops the wheel at
        // 2020.
        assertEquals("2020-08", month.next());
    }

    @Test
    public void calendarAndTimeWheelsGiveDatetimeOrTime() throws Exception {
        Page.Fn datetime = new Page.Fn();
        Dialog d = open("{theme:'datetime',val:'2024-05-06 10:30:15'}", datetime);
        ViewGroup pager = (ViewGroup) d.findViewById(R.id.calendarDateView);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup month = (ViewGroup) pager.getChildAt(i);
            // Child 3 of a month page holds its title, so only the page for that month is clicked.
            if ("5月".contentEquals(((TextView) month.getChildAt(3)).getText())) {
                // Child 22 of that page is the cell the next line expects to be the 20th.
                month.getChildAt(22).performClick();
            }
        }
        assertEquals("2024-05-20", ((TextView) d.findViewById(R.id.datebtn)).getText().toString());
        d.findViewById(R.id.timebtn).performClick();
        // The time button shows the time wheels.
        assertEquals(View.VISIBLE, d.findViewById(R.id.time_llout).getVisibility());
        turn(d, R.id.nimute, 15);
        sure(d);
        // The minute wheel turns from 30 to 45, and the seconds come back as 00, not the 15 passed
        // in.
        assertEquals("2024-05-20 10:45:00", datetime.next());

        Page.Fn time = new Page.Fn();
        d = open("{theme:'time',val:'08:05:00'}", time);
        turn(d, R.id.hour, 9);
        sure(d);
        // 8 plus 9 rows gives 17 o'clock, with the minutes kept.
        assertEquals("17:05:00", time.next());
    }
}
