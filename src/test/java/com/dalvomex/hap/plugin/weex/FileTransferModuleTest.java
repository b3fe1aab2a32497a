/*
 * Exercises the fileTransfer Weex module from a Robolectric page against a local HTTP server. Each
 * test starts the server on a free port, logs in for a session token, and writes two sample files
 * under external storage. Then it calls upload, download, isFileExist and cancel. The transfer
 * helper drives each call through two callbacks: a result callback that first gets a tag and then
 * the final answer, and a progress callback whose reports it checks up to the one marked done. The
 * test downloads by URL a file it uploaded earlier, so those steps must stay in order.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.Page.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.server.StandInServer;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** fileTransfer called by a page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferModuleTest {

    private StandInServer server;
    private WXSDKInstance page;
    private String st;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and server.url() gives the base that every test URL
        // is built on.
        server = StandInServer.start(0);
        page = Page.open();
        Request login = new Request.Builder().url(server.url() + "m/passport/login.json").post(new FormBody.Builder()
                .add("userName", "13800000001").add("password", StandInServer.sha256("123456")).build()).build();
        // The login reply's data.st is the session token, which the uploads send as the st header.
        st = JSON.parseObject(new OkHttpClient().newCall(login).execute().body().string()).getJSONObject("data").getString("st");
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "巡检记录 A".getBytes(StandardCharsets.UTF_8));
        // b.txt holds 20000 zero bytes, which is the size checked after upload and the content
        // compared after download.
        Files.write(new File(docs, "b.txt").toPath(), new byte[20000]);
    }

    @After
    public void stop() {
        // The server stops after each test, so the next test starts a fresh one.
        server.stop();
    }

    /** The transfer's final answer, after its tag; the progress ends with one done report of all the bytes. */
    private JSONObject transfer(String method, String options) throws InterruptedException {
        Page.Fn ret = new Page.Fn(), progress = new Page.Fn();
        page.callModuleMethod("fileTransfer", method, args("[" + options + "]"), ret, progress);
        // The first answer on ret must carry result "tag", and only the next one is the transfer's
        // outcome.
        assertEquals("tag", ((JSONObject) ret.next()).getString("result"));
        JSONObject done = (JSONObject) ret.next();
        JSONObject p;
        // Before the done report, each report's currentBytes must not pass contentLength, and the
        // done report must have them equal.
        while (!(p = (JSONObject) progress.next()).getBooleanValue("done")) {
            assertTrue(p.getLongValue("currentBytes") <= p.getLongValue("contentLength"));
        }
        assertEquals(p.getLongValue("contentLength"), p.getLongValue("currentBytes"));
        return done;
    }

    @Test
    public void uploadsOneOrSeveralFilesAndDownloadsThemBack() throws Exception {
        // Each call appends its own filePath. A path relative to external storage and an absolute
        // one are both accepted, as the two uploads show.
        String up = "{url:'" + server.url() + "file/upload',header:{st:'" + st + "'},filePath:";
        JSONObject one = transfer("upload", up + "'docs/a.txt'}");
        assertEquals("success", one.getString("result"));
        // The module's data is the server's reply as text, parsed here, whose own data array lists
        // the uploaded files in order.
        JSONArray files = JSON.parseObject(one.getString("data")).getJSONArray("data");
        assertEquals("a.txt", files.getJSONObject(0).getString("name"));
        String ext = Environment.getExternalStorageDirectory().getPath();
        JSONObject two = transfer("upload", up + "['" + ext + "/docs/a.txt','docs/b.txt']}");
        files = JSON.parseObject(two.getString("data")).getJSONArray("data");
        // Index 1 is b.txt, so its size is 20000.
        assertEquals(20000, files.getJSONObject(1).getIntValue("size"));

        String to = ext + "/got/b.bin";
        JSONObject got = transfer("download", "{url:'" + files.getJSONObject(1).getString("url") + "',filePath:'" + to + "'}");
        assertEquals(to, got.getString("data"));
        assertArrayEquals(new byte[20000], Files.readAllBytes(new File(to).toPath()));
        // With no filePath, the download lands in hapDownload under external storage, named after
        // the URL's last segment.
        JSONObject apk = transfer("download", "{url:'" + server.url() + "download/fv-1.0.1.apk'}");
        assertEquals(new File(ext, "hapDownload/fv-1.0.1.apk").getPath(), apk.getString("data"));
        assertTrue(new File(apk.getString("data")).length() > 0);

        // A missing file answers failed with msg, and a present one answers success with data;
        // got/b.bin resolves under external storage to the file downloaded above.
        Page.call(page, "fileTransfer", "isFileExist", "['/sdcard/none.txt']").gets("{result:'failed',msg:'此文件不存在'}");
        Page.call(page, "fileTransfer", "isFileExist", "['got/b.bin']").gets("{result:'success',data:'此文件已存在'}");
    }

    @Test
    public void anUploadTheServerRefusesFails() throws Exception {
        // An unknown path makes the server answer 404, and the module's msg carries that code and
        // message.
        JSONObject refused = transfer("upload", "{url:'" + server.url() + "file/none',filePath:'docs/a.txt'}");
        assertEquals("failed", refused.getString("result"));
        assertEquals("code:404, message:Not Found", refused.getString("msg"));
    }

    @Test
    public void cancelStopsAWaitingDownload() throws Exception {
        // This socket is bound but never answers, so the download is still waiting when cancel
        // reaches it.
        try (ServerSocket silent = new ServerSocket(0)) {
            Page.Fn ret = Page.call(page, "fileTransfer", "download", "[{url:'http://127.0.0.1:" + silent.getLocalPort()
                    + "/big.pdf',filePath:'big.pdf'}]");
            // Even without a progress callback, the first answer carries the tag that cancel
            // takes.
            String tag = ((JSONObject) ret.next()).getString("tag");
            Page.call(page, "fileTransfer", "cancel", "['" + tag + "']").gets("{result:'success',data:'取消请求成功'}");
            // Once cancelled, the download's final answer is failed.
            assertEquals("failed", ((JSONObject) ret.next()).getString("result"));
        }
    }
}
