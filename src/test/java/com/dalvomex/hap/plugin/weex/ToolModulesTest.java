/*
 * Drives the sqliteKit, sysIDTool and timeTool modules from a Robolectric page and checks their
 * JSON answers. The sql helper calls one sqliteKit method with a single options object and returns
 * its first answer. The SQLite test runs its steps in order against the one database note.db, so
 * each step sees the rows the earlier steps left.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.Page.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** sqliteKit, sysIDTool and timeTool called by a page. */
@RunWith(RobolectricTestRunner.class)
public class ToolModulesTest {

    private WXSDKInstance page;

    @Before
    public void register() {
        // Each test gets a fresh page.
        page = Page.open();
    }

    /**
     * The options string is one JS object, and wrapping it in brackets makes it the call's single
     * argument.
     */
    private JSONObject sql(String method, String options) throws InterruptedException {
        Page.Fn fn = new Page.Fn();
        page.callModuleMethod("sqliteKit", method, args("[" + options + "]"), fn);
        return (JSONObject) fn.next();
    }

    @Test
    public void sqliteKitWritesInTransactionsAndReadsRows() throws Exception {
        String db = "{dbName:'note.db',";
        assertTrue(sql("execSQL", db + "sql:'create table note(id integer primary key, title text, n integer)'}").getBoolean("isSuccess"));
        // Rows go in as a JSON array, and the apostrophe in "it's" must come back intact in the
        // read below.
        assertTrue(sql("insert", db + "tabName:'note',json:[{title:\"it's\",n:1},{title:'b',n:2}]}").getBoolean("isSuccess"));

        // Here the second statement fails, so the first one's update must be undone. The read
        // below still finds n values 1 and 3, where an applied update would have left 11 for
        // "it's".
        JSONObject failed = sql("execSQLs", db + "sqls:['update note set n = n + 10','insert into nope values(1)']}");
        assertFalse(failed.getBoolean("isSuccess"));
        assertTrue(failed.getString("msg"), failed.getString("msg").contains("no such table: nope"));
        assertTrue(sql("execSQLs", db + "sqls:[\"delete from note where title = 'b'\",\"insert into note(title, n) values('c', 3)\"]}").getBoolean("isSuccess"));

        JSONObject rows = sql("querySQL", db + "sql:'select title, n from note order by id'}");
        // Integer columns come back as longs, hence 1L and 3L.
        assertEquals(Page.args("[{title:\"it's\",n:1L},{title:'c',n:3L}]"), rows.get("data"));
        JSONObject both = sql("querySQLs", db + "sqls:['select count(*) c from note','select title from note where n = 3']}");
        // querySQLs answers one row list per query, in the order of the queries.
        assertEquals(Page.args("[[{c:2L}],[{title:'c'}]]"), both.get("data"));

        JSONObject bad = sql("execSQL", db + "sql:'selec 1'}");
        assertFalse(bad.getBoolean("isSuccess"));
        assertTrue(bad.getString("msg"), bad.getString("msg").contains("syntax error"));
        // A call with no sql answers isSuccess false, and its message ends in a newline.
        assertEquals(Page.args("[{isSuccess:false,msg:'sql参数必填\\n'}]").get(0), sql("querySQL", "{dbName:'note.db'}"));
    }

    @Test
    public void androidIdAndServiceTime() throws Exception {
        // Android hands Settings.System's android_id on to Settings.Secure; Robolectric keeps the two apart.
        Settings.Secure.putString(page.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b7a8");
        Settings.System.putString(page.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b7a8");
        Page.call(page, "sysIDTool", "getAndroidID", "[]").gets("{data:'5f3a9c21d0e4b7a8'}");

        // The two clock reads bracket the call, so the unformatted answer must fall between them
        // in milliseconds.
        long before = System.currentTimeMillis();
        long ms = ((JSONObject) Page.call(page, "timeTool", "getServiceTime", "[{}]").next()).getLongValue("data");
        assertTrue(before <= ms && ms <= System.currentTimeMillis());
        String day = ((JSONObject) Page.call(page, "timeTool", "getServiceTime", "[{isFormat:true,pattern:'yyyy年MM月dd日'}]").next()).getString("data");
        assertTrue(day, day.matches("\\d{4}年\\d\\d月\\d\\d日"));
        // With isFormat but no pattern, the text has the form yyyy-MM-dd HH:mm:ss.
        String text = ((JSONObject) Page.call(page, "timeTool", "getServiceTime", "[{isFormat:true}]").next()).getString("data");
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
