/*
 * Exercises the interfaces NetKit builds against a StandInServer on a free port, plus a throwaway
 * JDK HttpServer that replies to every path with one fixed code and body. Each test reads what Net
 * reports: the data from Net.ok, the kind string from call, or the broadcast and toast that
 * Net.send leaves behind. The StandInServer is created with each test instance and stopped in
 * @After, along with any tiny server that is still set.
 */
package com.dalvomex.hap.plugin.android.netkit;

import static com.dalvomex.hap.plugin.android.netkit.Net.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.modules.task.business.MsgInterface;
import com.dalvomex.hap.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** NetKit's envelope handling against the stand-in server, and a tiny handler for what it never answers. */
@RunWith(RobolectricTestRunner.class)
public class NetKitTest {

    private final StandInServer server = start();
    private HttpServer tiny;

    /**
     * Port 0 lets the OS pick a free port. A field initializer cannot throw a checked exception,
     * so any failure to start is rethrown unchecked.
     */
    private static StandInServer start() {
        try {
            return StandInServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        server.stop();
        // tiny stays null in tests that never call tiny(), and the refused-connection test sets it
        // back to null itself.
        if (tiny != null) tiny.stop(0);
    }

    private <T> T api(String base, Class<T> type) {
        // The session string matches no login. That is what makes the msg_m endpoint answer with a
        // session timeout in the second test.
        return NetKit.getInstance().createInterface(base, "no-such-session", "1", type);
    }

    /** Answers every request with this HTTP code and body. */
    private String tiny(int code, String body) throws Exception {
        // Each call replaces the field, so a caller that makes several tiny servers must stop the
        // previous one first.
        tiny = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tiny.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // In sendResponseHeaders, -1 means no body, while 0 would mean chunked. An empty body
            // like "" therefore sends length -1, and a 5-byte body sends length 5.
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        tiny.start();
        // The trailing slash matters because the result is used as a base URL that interface paths
        // are appended to.
        return "http://127.0.0.1:" + tiny.getAddress().getPort() + "/";
    }

    @Test
    public void successGivesDataAndOtherStatusesWarnWithTheServersMessage() {
        LoginInterface login = api(server.url(), LoginInterface.class);
        // Net.ok yields the envelope's data, so the first number is answered with 2 and the second
        // with 0.
        assertEquals(Integer.valueOf(2), Net.ok(login.isExistPhoneNumber("13800000001")));
        assertEquals(Integer.valueOf(0), Net.ok(login.isExistPhoneNumber("13911112222")));
        // A non-success status becomes the kind "warning <status> <server message>", here with
        // status 3400.
        assertEquals("warning 3400 短信验证码错误", call(login.verifySms("0000", "none", "13800000001")).kind);
    }

    @Test
    public void sessionTimeoutAndUpgradeToastAndBroadcastWithoutCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MsgInterface msg = api(server.url() + "msg_m/", MsgInterface.class);
        // send is given no callback, so the outcome shows up only as a broadcast and a toast.
        Net.Result<?> r = Net.send(msg.getMessage());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The test waits until exactly one broadcast has arrived before it reads index 0.
        Net.until(() -> sent.size() == 1);
        assertEquals(app.getPackageName() + ".SESSION_TIMEOUT", sent.get(0).getAction());
        assertEquals("登录超时", ShadowToast.getTextOfLatestToast());

        // The HTTP code is 200 and 1503 sits only in the JSON body, so this case comes from the
        // envelope's status and not from HTTP.
        msg = api(tiny(200, "{\"status\":1503}"), MsgInterface.class);
        Net.Result<?> r2 = Net.send(msg.getMessage());
        // The same broadcast list grows to two entries, so the upgrade status also broadcasts.
        Net.until(() -> sent.size() == 2);
        assertEquals("服务器正在升级中，预计升级时间2小时，请稍候再试", ShadowToast.getTextOfLatestToast());
        // Neither the timeout nor the upgrade sets a kind on its Result.
        assertNull(r.kind);
        assertNull(r2.kind);
    }

    @Test
    public void httpErrorsAndRefusedConnectionWarnWithTheirTexts() throws Exception {
        // sy_m/ combined with the msg interface's path is unknown to the server, which yields HTTP
        // 404 and its text.
        assertEquals("warning 404 目标文件不存在", call(api(server.url() + "sy_m/", MsgInterface.class).getMessage()).kind);
        String[] texts = {"500 服务器出错，请联系管理员", "502 服务无法连接，请联系管理员", "503 服务器由于维护或者负载过重未能应答"};
        for (String t : texts) {
            // The HTTP code is the first three characters of each text: "500 …" gives 500. The
            // body is empty, so the header sends length -1.
            assertEquals("warning " + t, call(api(tiny(Integer.parseInt(t.substring(0, 3)), ""), MsgInterface.class).getMessage()).kind);
            // Each server is stopped before the next iteration overwrites the field.
            tiny.stop(0);
        }
        // Clearing the field stops @After from stopping the last tiny server a second time.
        tiny = null;
        String url = server.url();
        // The URL is read before stopping, so the next call goes to a port that no longer listens.
        // A refused connection is reported with status 0.
        server.stop();
        assertEquals("warning 0 连接超时，请检查网络连接", call(api(url, MsgInterface.class).getMessage()).kind);
    }
}
