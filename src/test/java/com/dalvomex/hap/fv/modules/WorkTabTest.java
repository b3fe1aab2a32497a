/*
 * Tests the Work tab's fragment hosted alone in a plain FragmentActivity, after signing in through
 * Tabs.signIn before each open(). The board is a RecyclerView whose rows 1, 3 and 5 hold grids of
 * app tiles; names() reads the tile labels of one grid, and tap() clicks a tile and idles so its
 * effect shows. The first test also edits the menu tree of the returned LoginInfo between sign-in
 * and open(), and the board then built shows the edit. Each tap is checked by the intent it
 * starts, a toast or the loading dialog's text.
 */
package com.dalvomex.hap.fv.modules;

import static com.dalvomex.hap.fv.modules.Tabs.box;
import static com.dalvomex.hap.fv.modules.Tabs.host;
import static com.dalvomex.hap.fv.modules.Tabs.idle;
import static com.dalvomex.hap.fv.modules.Tabs.page;
import static com.dalvomex.hap.fv.modules.Tabs.signIn;
import static com.dalvomex.hap.fv.modules.Tabs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.work.ui.MoreApplyActivity;
import com.dalvomex.hap.fv.modules.work.ui.WorkFragment;
import com.dalvomex.hap.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Work tab (WorkFragment) signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WorkTabTest {

    /**
     * One server per test instance, stopped in stop().
     */
    private final StandInServer server = StandInServer.start(0);
    private FragmentActivity activity;
    private RecyclerView board;

    public WorkTabTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each call builds a new fragment and re-reads the board, so state from an earlier open() is
     * not reused.
     */
    private void open() {
        WorkFragment fragment = new WorkFragment();
        activity = host(fragment);
        board = fragment.getView().findViewById(R.id.work_recyc_view);
    }

    /** The grid of board row 1 (common), 3 (my industry apps) or 5 (not bought). */
    private RecyclerView grid(int row) {
        // Returns null, and so fails, for a board row not laid out; the 2000dp height in @Config
        // gives the board room for row 5.
        return board.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.work_recyclerView);
    }

    private String names(int row) {
        RecyclerView grid = grid(row);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(row == 1 ? R.id.applyTextview : R.id.myapply_textview)).getText().toString());
        // List.toString gives the "[a, b]" form the assertions compare.
        return names.toString();
    }

    private void tap(int row, int i) {
        // getChildAt(i) is the i-th laid-out tile, which matches adapter position i only while the
        // grid is not scrolled.
        grid(row).getChildAt(i).performClick();
        idle();
    }

    @Test
    public void boardListsCommonIndustryAndNotBoughtApps() throws Exception {
        signIn(server, "13800000001");
        open();
        assertEquals("示范科技有限公司", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("[考勤打卡, 请假申请, 费用报销, 工作日志, 展开]", names(1));
        // Tile 4 toggles the common grid: expanded it holds ten tiles with the toggle still at
        // index 4, and a second tap collapses it.
        tap(1, 4);
        assertEquals("[考勤打卡, 请假申请, 费用报销, 工作日志, 收起, 客户管理, 客户拜访, 交办, 交接班, 统计分析]", names(1));
        tap(1, 4);
        // Forces a re-bind to show that the collapsed state is kept.
        board.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("a re-bind keeps the tiles", "[考勤打卡, 请假申请, 费用报销, 工作日志, 展开]", names(1));
        assertEquals("[巡检管理, 故障报修]", names(3));
        assertEquals("[设备台账, 能耗抄表, 人员培训, 备件管理, 监督检查]", names(5));

        // paid: a bought app whose menu this user lacks is greyed and refused
        server.paid = true;
        LoginInfo me = signIn(server, "13800000001");
        for (FunctionMenu m : me.getMenuList().get(1).getChildren())
            m.getChildren().removeIf(app -> app.getUniquecode().equals("eqm_m_ledger"));
        open();
        assertEquals("[巡检管理, 故障报修, 能耗抄表, 设备台账]", names(3));
        // Tile 2 keeps its plain icon while tile 3, the removed app, carries a colour filter.
        assertNull(((ImageView) grid(3).getChildAt(2).findViewById(R.id.myapply_imageView)).getColorFilter());
        assertNotNull(((ImageView) grid(3).getChildAt(3).findViewById(R.id.myapply_imageView)).getColorFilter());
        // Tapping the greyed tile shows a refusal box and starts no activity.
        tap(3, 3);
        assertEquals("您没有该权限", box());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[人员培训, 备件管理, 监督检查]", names(5));
    }

    @Test
    public void tilesOpenTheirPagesOrSayWhyNot() throws Exception {
        signIn(server, "13800000001");
        open();
        tap(1, 0);
        assertEquals(".base.HapWXPageActivity file://android_asset/weex/oa_m/attendance/index.js", page(activity));
        tap(1, 4);
        // Index 7 exists only because the tap before expanded the grid.
        tap(1, 7);
        assertEquals("应用即将上线，敬请期待", toast());
        tap(3, 1);
        assertEquals(".base.HapWXPageActivity file://android_asset/weex/csc_m/fault/index.js", page(activity));
        tap(5, 0);
        assertEquals("您还没有购买该应用", toast());
        tap(5, 2);
        assertEquals("应用即将上线，敬请期待", toast());
        // The last tile of row 5 opens the more-apps screen.
        tap(5, 3);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreApplyActivity.class.getName(), more.getComponent().getClassName());

        // Built from the started intent so it gets the same extras.
        MoreApplyActivity screen = Robolectric.buildActivity(MoreApplyActivity.class, more).setup().get();
        assertEquals("更多应用", ((TextView) screen.findViewById(R.id.base_title)).getText());
        RecyclerView cards = screen.findViewById(R.id.more_recyclerView);
        assertEquals(4, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(1);
        assertEquals("监督检查", ((TextView) card.findViewById(R.id.more_title)).getText());
        // Card 1's click answers with a toast naming that card.
        card.performClick();
        assertEquals("您点击的是监督检查的详情", toast());
    }
}
