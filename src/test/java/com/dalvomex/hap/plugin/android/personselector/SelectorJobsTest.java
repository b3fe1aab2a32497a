/*
 * Runs the person and org selector end to end. Before each test, a StandInServer starts with every
 * seed user's cu_nick copied into username, and a login fetches the session token st. Each test
 * opens a selector through a PersonSlector entry point from a bare host activity, then finds views
 * by their shown text and taps them while idling the main looper. Results are read back from the
 * finished activity's result intent and the last broadcast, which must carry identical keyData
 * JSON. The last two tests work below the activities, on the adapter and on TextSearcher.
 */
package com.dalvomex.hap.plugin.android.personselector;

import static com.dalvomex.hap.fv.utils.SHAUtils.sha256Encrypt;
import static com.dalvomex.hap.plugin.android.netkit.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePhone;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiPersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.plugin.android.personselector.query.TextSearcher;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;
import com.dalvomex.hap.server.StandInServer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/** The selector's jobs through its activities, against the stand-in server, signed in as 李娜 (userid 2, tenant 1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SelectorJobsTest {

    private StandInServer server;
    private String st;

    /** The seed data with each user's Chinese name as username, the name the selector shows and searches. */
    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, db -> {
            // This runs on the seed JSON before the server serves it, so every request in the test
            // sees the copied usernames.
            for (JsonElement u : db.getAsJsonArray("users")) u.getAsJsonObject().add("username", u.getAsJsonObject().get("cu_nick"));
        });
        LoginInterface.LoginBody b = new LoginInterface.LoginBody();
        b.userName = "13800000002";
        // The password is sent as its SHA-256 hash, and the st from this login is reused by opts()
        // and by the phone-change calls.
        b.password = sha256Encrypt("123456");
        st = NetKit.getInstance().createInterface(server.url(), null, null, LoginInterface.class).login(b).execute().body().getData().getSt();
    }

    @After
    public void stop() {
        server.stop();
    }

    private HashMap<String, Object> opts(String userid) {
        HashMap<String, Object> o = new HashMap<>();
        // These are the keys the selector reads from its caller. Dropping one, as the
        // missing-parameter test does with stoken, makes the selector ask for it.
        o.put("baseUrl", server.url() + "sy_m/");
        o.put("stoken", st);
        o.put("tid", "1");
        o.put("userid", userid);
        return o;
    }

    /** Opens a selector the way a caller does, from a host screen, and waits for its tree. */
    private Activity open(BiConsumer<Activity, HashMap> how, HashMap<String, Object> o, boolean waitForTree) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // how is the entry point under test. It only starts an activity for result from host, and
        // the test then builds that activity itself from the captured intent.
        how.accept(host, o);
        Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
        // Loading the class named in the intent means each entry point's own activity is built,
        // whichever one it is.
        @SuppressWarnings("unchecked") Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        // The test waits for the root org to appear. This is skipped when the test expects no
        // tree, such as a missing parameter or an uncached user with the server down.
        if (waitForTree) until(() -> view(a, "示范科技有限公司") != null);
        return a;
    }

    private static View find(View v, Predicate<View> p) {
        // The search is depth first. A view that is not shown is skipped together with its whole
        // subtree, so hidden rows and gone panels never match, and the first match in child order
        // wins.
        if (!v.isShown()) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), p);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The shown view with this text. */
    private static View view(Activity a, String text) {
        // Idling first runs posted work such as a search filter, so the tree is current before it
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static View shownById(Activity a, int id) {
        return find(a.getWindow().getDecorView(), v -> v.getId() == id);
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        View v = view(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void click(View v) {
        // performClick returns true only when a click listener ran, so a tap on a view without one
        // fails the test here.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row's text area (opens an org, picks a person), or the crumb with this text. */
    private static void tap(Activity a, String text) {
        // The parent of the text view is the clickable text area of a row or a crumb.
        click((View) view(a, text).getParent());
    }

    /** Taps the row's tick icon. */
    private static void tick(Activity a, String text) {
        // Child 0 of every list row is the tick icon.
        click(((ViewGroup) row(a, text)).getChildAt(0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the selector handed back: the activity result 101 with keyData, also broadcast; the names in it. */
    private static List<String> result(Activity a, String field) {
        assertTrue(a.isFinishing());
        // PersonSlector.RESULT_CODE is the result code expected on a finished selector.
        assertEquals(PersonSlector.RESULT_CODE, shadowOf(a).getResultCode());
        String keyData = shadowOf(a).getResultIntent().getStringExtra("keyData");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is compared, because earlier tests or steps may have sent
        // others.
        assertEquals("personselector_action", sent.get(sent.size() - 1).getAction());
        assertEquals(keyData, sent.get(sent.size() - 1).getStringExtra("keyData"));
        List<String> names = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(keyData).getAsJsonArray()) {
            // Picked entries never carry a children field, so picking an org returns flat entries
            // and not a subtree.
            assertNull(e.getAsJsonObject().get("children"));
            names.add(e.getAsJsonObject().get(field).getAsString());
        }
        return names;
    }

    @Test
    public void severalPeopleUpToTheLimitWithPinyinSearch() throws Exception {
        HashMap<String, Object> o = opts("2");
        // With limit 2 and canSelectNotActive 0, the confirm button counts toward 2 and inactive
        // users are skipped when an org is ticked.
        o.put("limit", 2);
        o.put("canSelectNotActive", 0);
        Activity a = open(PersonSlector::openMultiPersonSlector, o, true);
        assertNotNull(view(a, "通讯录"));
        assertNotNull(view(a, "全选"));
        // The root org row shows a total of 7 people.
        assertEquals("7", text(row(a, "示范科技有限公司"), R.id.org_type_recycle_item_tv_all));
        tap(a, "示范科技有限公司");
        assertNotNull(view(a, "通讯录"));
        assertEquals("2", text(row(a, "综合管理部"), R.id.org_type_recycle_item_tv_all));
        tick(a, "周杰");
        assertNotNull(view(a, "确定(1/2)"));
        tick(a, "运维部"); // 王强 and the inactive 赵敏: only 王强 is picked, so it fits
        assertNotNull(view(a, "确定(2/2)"));
        // The org row's selected count shows 1, the one active member who was picked.
        assertEquals("1", text(row(a, "运维部"), R.id.org_type_recycle_item_tv_slected));
        tick(a, "外协单位");
        // Both slots are taken, so ticking another whole org is refused with a toast and nothing
        // is added.
        assertEquals("部门全选后，会超过可选人数上限", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.editSearch)).setText("ln");
        assertNull(view(a, "周杰"));
        tick(a, "李娜");
        // A full selection refuses a single person too, with a different toast from the org case.
        assertEquals("可选人数已达上限", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.editSearch)).setText("wangq");
        assertNotNull(view(a, "王强"));
        // imgDele is clicked and the button still reads 2/2, so clearing the search keeps the
        // picks.
        click(a.findViewById(R.id.imgDele));
        click(view(a, "确定(2/2)"));
        // Names come back in the order they were picked.
        assertEquals(List.of("周杰", "王强"), result(a, "username"));
    }

    @Test
    public void aWeexPageGetsThePickedPeopleInItsCallback() throws Exception {
        // A one-element array lets the anonymous callback store its result.
        Object[] got = new Object[1];
        JSCallback function = new JSCallback() {
            public void invoke(Object data) {
                got[0] = data;
            }

            public void invokeAndKeepAlive(Object data) {
                got[0] = data;
            }
        };
        // This is the Weex path: the personSelector module's method is called with the options
        // wrapped in a JSON array as the script's arguments.
        Activity a = open((host, o) -> new WXSDKInstance(host).callModuleMethod("personSelector", "openMultiPersonSlector",
                new JSONArray(List.of(new JSONObject(o))), function), opts("2"), true);
        tap(a, "示范科技有限公司");
        tick(a, "周杰");
        // With no limit given, the button shows 9999 as the maximum.
        click(view(a, "确定(1/9999)"));
        // The callback can arrive after the click returns, so the test waits for it.
        until(() -> got[0] != null);
        // The picked people are found under data, in the same shape as keyData.
        assertEquals("周杰", ((JSONObject) got[0]).getJSONArray("data").getJSONObject(0).getString("username"));
    }

    @Test
    public void onePersonTapReturnsItAndAnInactiveOneIsRefused() throws Exception {
        HashMap<String, Object> o = opts("2");
        o.put("canSelectNotActive", 0);
        Activity a = open(PersonSlector::openSinglePersonSlector, o, true);
        tap(a, "示范科技有限公司");
        tap(a, "外协单位");
        tap(a, "陈静");
        // Tapping an inactive person only toasts, and the selector stays open.
        assertEquals("未激活用户不可选", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        tap(a, "示范科技有限公司"); // the crumb
        tap(a, "周杰");
        // In the single-person selector one tap picks and finishes, with no confirm button.
        assertEquals(List.of("周杰"), result(a, "username"));
    }

    @Test
    public void oneOrgIsPickedByItsRowAndOpenedByItsCount() throws Exception {
        Activity a = open(PersonSlector::openSingleOrgSlector, opts("2"), true);
        // Clicking the count area on the right opens the org instead of picking it. The row tap
        // that follows picks the child org and finishes.
        click(row(a, "示范科技有限公司").findViewById(R.id.org_type_recycle_item_ll_right));
        tap(a, "运维部");
        assertEquals(List.of("运维部"), result(a, "orgname"));
    }

    @Test
    public void severalOrgsWithAndWithoutTheirSubsets() throws Exception {
        Activity a = open(PersonSlector::openMultiOrgSlector, opts("2"), true);
        tap(a, "示范科技有限公司");
        // The subset switch is turned on before ticking, so ticking an org also picks its child
        // org and the count goes to 2.
        shownById(a, R.id.switchAll).performClick();
        assertNotNull(view(a, "全选子集 : 开启"));
        tick(a, "综合管理部");
        assertNotNull(view(a, "确定(2)"));
        // With the switch off again, ticking adds only that org, which gives 3.
        shownById(a, R.id.switchAll).performClick();
        tick(a, "外协单位");
        click(view(a, "确定(3)"));
        // The result order is the parent, then its child, then the org ticked alone.
        assertEquals(List.of("综合管理部", "行政组", "外协单位"), result(a, "orgname"));
    }

    /** The list adapter made without a limit lets a person be ticked. */
    @Test
    public void anAdapterWithoutALimitLetsAPersonBeTicked() {
        // A bare org holding one user is enough; no activity or server is involved.
        User u = new User();
        Org org = new Org();
        org.setUsers(new ArrayList<>(List.of(u)));
        MultiPersonSelectionAdapter adapter = new MultiPersonSelectionAdapter(org, new ArrayList<User>());
        UserViewHolder row = (UserViewHolder) adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), AbsBaseAdapter.USER_TYPE);
        // The last position is used because the first row is the select-all row.
        adapter.onBindViewHolder(row, adapter.getItemCount() - 1); // after the 全选 row
        row.imgCheck.performClick();
        // Ticking sets the user's ischeck to 1 when there is no limit to check against.
        assertEquals(1, u.getIscheck());
    }

    @Test
    public void aMissingParameterIsAskedFor() throws Exception {
        HashMap<String, Object> o = opts("2");
        o.remove("stoken");
        // No tree is awaited because the selector stops at its parameter check.
        open(PersonSlector::openMultiPersonSlector, o, false);
        assertEquals("请传入stoken", ShadowToast.getTextOfLatestToast());
    }

    /** The tree is cached per user and tenant, merged with the server's newer users, and shown from the cache with the server down. */
    @Test
    public void treeIsCachedMergedWithChangesAndShownWhenTheServerIsDown() throws Exception {
        // The first open loads the tree and caches it for user 2 in tenant 1.
        open(PersonSlector::openMultiPersonSlector, opts("2"), true).finish();

        MineInterface mine = NetKit.getInstance().createInterface(server.url() + "sy_m/", st, "1", MineInterface.class);
        MineInterface.SendSMSBody sms = new MineInterface.SendSMSBody();
        sms.phoneNumber = "13911112222";
        UpdatePhone p = new UpdatePhone();
        p.phoneNumber = sms.phoneNumber;
        // The phone change uses the server's SMS flow: sendSMS returns an smsStoken, and lastSms
        // reads back the code the server sent.
        p.smsStoken = mine.sendSMS(sms).execute().body().getData().getSmsStoken();
        p.sms = server.lastSms(p.phoneNumber);
        // Status 3200 is the success the update returns.
        assertEquals(3200, (int) mine.updatePhone(p).execute().body().getStatus());

        Activity a = open(PersonSlector::openSinglePersonSlector, opts("2"), true);
        tap(a, "示范科技有限公司");
        tap(a, "综合管理部");
        tap(a, "李娜");
        // Picking the changed person returns the new number, so the cached tree was merged with
        // the server's newer user.
        assertEquals(List.of("13911112222"), result(a, "mobile"));

        server.stop();
        // With the server stopped, user 2 still gets its tree from the cache.
        open(PersonSlector::openMultiPersonSlector, opts("2"), true);
        // User 7 has no cache, so a dialog with the failure text appears instead of a tree.
        open(PersonSlector::openMultiPersonSlector, opts("7"), false);
        until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "获取数据失败".equals(((TextView) v).getText().toString())) != null);
    }

    @Test
    public void aQueryMatchesTheNameOrThePinyinOfItsCharacters() {
        // With false, a query can be part of the name, full pinyin, initials, or mixed syllables
        // and initials, as in "ZhangW", in any letter case.
        assertTrue(TextSearcher.contains(false, "张伟", "张"));
        assertTrue(TextSearcher.contains(false, "张伟", "ZhangW"));
        assertTrue(TextSearcher.contains(false, "张伟", "zw"));
        assertTrue(TextSearcher.contains(false, "张伟", "wei"));
        // A character with two readings matches either one, so both "zeng…" and "c…" find the same
        // name.
        assertTrue(TextSearcher.contains(false, "曾小贤", "zengxx"));
        assertTrue(TextSearcher.contains(false, "曾小贤", "cxiaox"));
        assertTrue(TextSearcher.contains(true, "张伟", "zhangwei"));
        // With true, only the whole pinyin matches, so a prefix fails.
        assertFalse(TextSearcher.contains(true, "张伟", "zhang"));
        // The letters must follow the characters' order, and any letter beyond the name's pinyin
        // makes it fail.
        assertFalse(TextSearcher.contains(false, "张伟", "wz"));
        assertFalse(TextSearcher.contains(false, "张伟", "zhangweii"));
    }
}
