/*
 * Checks three storage and transfer rules under Robolectric. Cached values outlive
 * CacheManager.init and come back as new objects. A missing asset yields an empty list that the
 * caller can still add to. A ProgressResponseBody reports completion exactly once.
 */
package com.dalvomex.hap.plugin.android.cacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.utils.JsonUtil;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void cacheGivesBackAFreshObjectAndTheRawStringAfterReinit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunctionMenu menu = new com.google.gson.Gson().fromJson("{\"uniquecode\":\"work\",\"children\":[]}", FunctionMenu.class);
        CacheManager.put("menu", menu);
        CacheManager.put("taskListS", "[{\"task_title\":\"t\"}]");
        // The put runs on a separate thread and is joined before init, so its value must still be
        // readable after init.
        Thread worker = new Thread(() -> CacheManager.put("fromWorker", "ok"));
        worker.start();
        worker.join();
        CacheManager.init(app);
        FunctionMenu back = CacheManager.get("menu", FunctionMenu.class);
        // Shows that get after init builds a new FunctionMenu rather than handing back the
        // instance that was put.
        assertNotSame(menu, back);
        assertEquals("work", back.getUniquecode());
        assertEquals("[{\"task_title\":\"t\"}]", CacheManager.get("taskListS"));
        assertEquals("ok", CacheManager.get("fromWorker"));
    }

    @Test
    public void missingAssetGivesAnEmptyMutableList() {
        List<FunctionMenu> list = JsonUtil.jsonToArrayListFromAssets(RuntimeEnvironment.getApplication(), "no-such.json", FunctionMenu.class);
        assertTrue(list.isEmpty());
        // If the returned empty list were immutable, this add would throw
        // UnsupportedOperationException and fail the test.
        list.add(new FunctionMenu());
    }

    @Test
    public void downloadProgressEndsWithExactlyOneDone() throws Exception {
        List<String> calls = new ArrayList<>();
        ResponseBody body = new ProgressResponseBody(ResponseBody.create(null, new byte[5000]),
                (read, length, done) -> calls.add(read + "/" + length + (done ? " done" : "")));
        // Reading all 5000 bytes drives the listener, and its last call must show read equal to
        // length.
        body.bytes();
        assertEquals("5000/5000 done", calls.get(calls.size() - 1));
        // Counts the done calls, so a repeated completion report fails the test.
        assertEquals(1, calls.stream().filter(c -> c.endsWith("done")).count());
    }
}
