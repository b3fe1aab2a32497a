/*
 * Stand-in for the app's own server (passport and the modules sy_m, msg_m, csc_m, wtask_m, pub-base_m, im_m),
 * which can't be had. A small HTTP server on this machine (JDK com.sun.net.httpserver and Gson), seeded from
 * stubs/server-data.json. It answers every endpoint the app calls from its state and the request, in the
 * app's envelope {status, data, message:{message, messageLevel}}: 3200 success, 3400 a refused request with
 * its reason, 4100 an unknown session token (header "st" or query "st"). SMS codes are random and printed on
 * its console (the stand-in phone); picture captchas are PNG images of a random code it then checks.
 * The plan is unpaid (no IM, nothing bought) unless a test sets {@link #paid}. Test code, not part of the app.
 */
package com.dalvomex.hap.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {

    /**
     * Each name is listed in a session's mapping at url() + name + "/", and module routes are
     * keyed with the same name in front of their path.
     */
    public static final String[] MODULES = {"sy_m", "msg_m", "csc_m", "wtask_m", "pub-base_m", "im_m"};
    /**
     * handle sends all three with HTTP 200; the status appears only inside the JSON.
     */
    static final int OK = 3200, FAIL = 3400, TIMEOUT = 4100;
    private static final Gson GSON = new Gson();
    /**
     * Draws the SMS codes, the captcha digits with their colours and offsets, and the noise dots.
     */
    private static final SecureRandom RND = new SecureRandom();
    /** 5x7 digits, one row of 5 bits per number. */
    private static final int[] FONT = {14, 17, 19, 21, 25, 17, 14, 4, 12, 4, 4, 4, 4, 14, 14, 17, 1, 2, 4, 8, 31,
            31, 2, 4, 2, 1, 17, 14, 2, 6, 10, 18, 31, 2, 2, 31, 16, 30, 1, 1, 17, 14, 6, 8, 16, 30, 17, 17, 14,
            31, 1, 2, 4, 8, 8, 8, 14, 17, 17, 14, 17, 17, 14, 14, 17, 17, 15, 1, 2, 12};

    /**
     * A null result gives data null; a Raw result bypasses the envelope.
     */
    interface Route {
        Object run(Req q) throws Exception;
    }

    /** A refused request: answered with this status and message. */
    static final class Fail extends RuntimeException {
        /**
         * Becomes the envelope's status; every throw in this class passes FAIL.
         */
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON (images, files). */
    static final class Raw {
        /**
         * HTTP status that handle sends in place of 200.
         */
        final int code;
        final String type;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * Reads the whole request when it is built. handle fills in session after the token check, and
     * json() is parsed on first use.
     */
    static final class Req {
        final Map<String, String> query = new HashMap<>();
        final String contentType, text;
        final byte[] body;
        /**
         * Stays null for open routes, because handle never looks up their token.
         */
        long[] session; // {userid, tenantid}
        final String st, path;
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            // Drops the leading "/", so "/m/passport/login.json" becomes the route key
            // "m/passport/login.json".
            path = ex.getRequestURI().getPath().substring(1);
            form(ex.getRequestURI().getRawQuery(), query);
            // The body is read once here, and both upload and json() use these bytes.
            body = ex.getRequestBody().readAllBytes();
            text = new String(body, StandardCharsets.UTF_8).trim();
            // String.valueOf turns a missing header into "null", so the startsWith checks never
            // see null.
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String h = ex.getRequestHeaders().getFirst("st");
            // The st header wins over an st query parameter.
            st = h != null ? h : query.get("st");
        }

        /** The JSON body, or a form body, with the query's parameters beside it. */
        JsonObject json() {
            // Built only once per request and cached.
            if (json == null) {
                json = text.startsWith("{") ? GSON.fromJson(text, JsonObject.class) : new JsonObject();
                Map<String, String> m = new HashMap<>(query);
                // A body that is neither JSON nor multipart is parsed as form pairs; upload reads
                // multipart bodies itself.
                if (!text.startsWith("{") && !contentType.startsWith("multipart")) form(text, m);
                // Keys in the JSON body win: a query or form value is added only under a key the
                // body lacks. For example, body {"page":"2"} with query page=3 gives page "2".
                for (Map.Entry<String, String> e : m.entrySet()) if (!json.has(e.getKey())) json.addProperty(e.getKey(), e.getValue());
            }
            return json;
        }

        String s(String k) {
            // A number in the body comes back as its text, and a missing key as null.
            return str(json(), k);
        }

        int i(String k, int def) {
            String v = s(k);
            // Missing or empty gives def. Other text that is not a number throws
            // NumberFormatException, which handle turns into a 500.
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, Route> routes = new HashMap<>();
    /**
     * Keys of routes that handle runs without a session.
     */
    private final Set<String> open = new HashSet<>();
    /**
     * Session token to {userid, tenantid}. Entries are only ever added.
     */
    private final Map<String, long[]> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(); // token -> code in its picture
    private final Map<String, String[]> smsCodes = new HashMap<>(); // smsStoken -> {phone, code}
    private final Map<String, String> inbox = new HashMap<>(); // phone -> last SMS code
    private final Map<String, String> regTokens = new HashMap<>(); // regStoken -> phone
    /**
     * Counted wrong logins per key: the user's mobile, or the name as typed when no user matches
     * it. A successful login clears the key.
     */
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>(); // fileid -> {name, bytes}
    /**
     * Read marks, as built by readKey.
     */
    private final Set<String> read = new HashSet<>();
    /**
     * Position reports from all users, in arrival order.
     */
    private final List<JsonObject> positions = new ArrayList<>();
    /**
     * The download's bytes: a zip built in the constructor whose one entry holds currentVer.
     */
    private final byte[] appFile;
    /** The plan: false = unpaid (canImLogin false, nothing bought, no IM account). Only tests set it. */
    public volatile boolean paid;

    /** Starts on this port (0 = a free one) with the data file of property hap.server.data or stubs/server-data.json. */
    public static StandInServer start(int port) throws IOException {
        // No edit, so the data file is used as it is.
        return start(port, db -> {
        });
    }

    /** The same, with the data changed first by edit (for tests). */
    public static StandInServer start(int port, Consumer<JsonObject> edit) throws IOException {
        return new StandInServer(port, System.getProperty("hap.server.data", "stubs/server-data.json"), edit);
    }

    public static void main(String[] args) throws IOException {
        // Uses the port in the first argument if given, otherwise a free one, and prints the
        // address.
        System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private StandInServer(int port, String dataFile, Consumer<JsonObject> edit) throws IOException {
        // Changes made later go into this object only and are never written back to the file.
        db = GSON.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        // edit runs before passwords are hashed and before the zip and routes are built. A test
        // can therefore change users, appVersion or the download file name.
        edit.accept(db);
        for (JsonElement u : db.getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            // A seeded password is stored as pwd, its SHA-256 hex. login compares the sent
            // password with pwd directly, so it succeeds only if the client sends that hex.
            if (o.has("password")) o.addProperty("pwd", sha256(str(o, "password")));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(str(db.getAsJsonObject("appVersion"), "currentVer").getBytes(StandardCharsets.UTF_8));
        }
        appFile = zip.toByteArray();
        // Routes are filled in before the server accepts any request.
        routes();
        // Listens on loopback only; a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context covers every path, and handle dispatches within it.
        http.createContext("/", this::handle);
        http.start();
    }

    /** The passport address, ending in "/"; module addresses are url() + module + "/". */
    public String url() {
        // Reads the port actually bound, so a server started on port 0 reports the one it was
        // given.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        http.stop(0);
    }

    /** The last SMS code sent to this phone (what the stand-in phone shows). */
    public synchronized String lastSms(String phone) {
        // Takes the same lock as handle, so the map is not read while a route is changing it.
        return inbox.get(phone);
    }

    /** The code drawn in the picture captcha of this token (tests read it instead of the picture). */
    public synchronized String captcha(String token) {
        return captchas.get(token);
    }

    /** The positions this user has reported and not deleted: {userid, longitude, latitude, time} (tests read them). */
    public synchronized List<JsonObject> positions(long userid) {
        List<JsonObject> mine = new ArrayList<>();
        // Builds a new list, but the objects in it are the stored ones.
        for (JsonObject p : positions) if (num(p, "userid") == userid) mine.add(p);
        return mine;
    }

    public synchronized void setForceUpgradeVer(String version) {
        // Later loginInfo replies carry the new value; the download name and the zip stay as they
        // were built.
        db.getAsJsonObject("appVersion").addProperty("forceUpgradeVer", version);
    }

    // ---- routes ----

    private void on(String module, String path, Route r) {
        // A null module keys the route by its path alone (file/upload); otherwise the key is
        // module + "/" + path.
        routes.put(module == null ? path : module + "/" + path, r);
    }

    private void open(String path, Route r) {
        routes.put(path, r);
        // Marks the key so handle skips the session check for it.
        open.add(path);
    }

    private void routes() {
        String pp = "m/passport/", pr = pp + "register/";
        open(pp + "login.json", this::login);
        open(pp + "login/getImageCaptcha.json", q -> {
            String t = token(), code = code();
            captchas.put(t, code);
            // Sends the picture inline as Base64 PNG. Its token is what login later takes as
            // captchaStoken.
            return obj("captchaStoken", t, "captcha", Base64.getEncoder().encodeToString(captchaPng(code)));
        });
        open(pr + "sendSms.json", this::sendSms);
        open(pr + "getCaptcha.jpg", this::captchaImage);
        // A correct code is used up and exchanged for a registration token. regPhone checks that
        // token for completeRegister, completeActive and findPwd.
        open(pr + "verifySms.json", q -> {
            checkSms(q.s("phoneNumber"), q.s("sms"), q.s("smsStoken"));
            String reg = token();
            regTokens.put(reg, q.s("phoneNumber"));
            return reg;
        });
        open(pr + "isExistPhoneNumber.json", q -> {
            JsonObject u = user(q.s("phoneNumber"));
            // 0 means no such user, 1 known but inactive, 2 active.
            return u == null ? 0 : num(u, "cu_is_active") == 1 ? 2 : 1;
        });
        open(pr + "getIndustry.json", q -> db.get("industries"));
        open(pr + "completeRegister.json", this::register);
        open(pr + "completeActive.json", q -> {
            JsonObject u = user(regPhone(q));
            // Only a user seeded as inactive can be activated.
            if (u == null || num(u, "cu_is_active") == 1) throw new Fail(FAIL, "该手机号无需激活");
            // Stores the sent password in pwd as it is, which is what login compares against.
            u.addProperty("pwd", q.s("password"));
            u.addProperty("nick", q.s("nick"));
            u.addProperty("cu_industy", q.s("industy"));
            u.addProperty("cu_is_active", 1);
            // Raising userVersion in each of the user's tenants makes archives send the user list
            // again to callers holding the old version.
            for (String tid : u.getAsJsonObject("orgs").keySet()) bump(tenant(Long.parseLong(tid)), "userVersion");
            return loginInfo(u, null);
        });
        open(pr + "findPwd.json", q -> {
            JsonObject u = user(regPhone(q));
            if (u == null || num(u, "cu_is_active") != 1) throw new Fail(FAIL, "该手机号未注册或未激活");
            u.addProperty("pwd", q.s("password"));
            return loginInfo(u, null);
        });
        open("file/*", q -> { // file/<fileid>/<name>
            // Only the id segment of file/<fileid>/<name> is used; the name part is ignored.
            Object[] f = files.get(q.path.split("/")[1]);
            // An unknown id gets a plain 404, not an envelope.
            return f == null ? new Raw(404, "text/plain", "Not Found".getBytes()) : new Raw(200, "application/octet-stream", (byte[]) f[1]);
        });
        // Registered once at start, under the file name appVersion had at that time.
        open("download/" + str(db.getAsJsonObject("appVersion"), "file"), q -> new Raw(200, "application/vnd.android.package-archive", appFile));
        // Needs a session. handle looks for an exact route before the file/ fallback, so this path
        // is never served as a download.
        on(null, "file/upload", this::upload);

        String sp = "m/sy_m/personal/";
        on("sy_m", sp + "getUserInfo.json", q -> {
            JsonObject u = me(q);
            return obj("cu_nick", str(u, "cu_nick"), "cu_nick_simple", str(u, "nick"), "cu_phone", str(u, "mobile"), "cu_sex", str(u, "cu_sex"),
                    "cu_industy", str(u, "cu_industy"), "cu_birthday", str(u, "cu_birthday"), "cu_area", str(u, "cu_area"));
        });
        on("sy_m", sp + "getIndustry.json", q -> db.get("industries"));
        // true when no user has this phone as mobile or username.
        on("sy_m", sp + "isPhonenumberAvailable.json", q -> user(q.s("phoneNumber")) == null);
        // Strips quotes from the raw body before comparing, so the JSON string body "abc" matches
        // pwd abc.
        on("sy_m", sp + "validatePwd.json", q -> q.text.replace("\"", "").equals(str(me(q), "pwd")));
        on("sy_m", sp + "modifyPwd.json", q -> {
            JsonObject u = me(q);
            // A missing oldPwd is compared as the text "null".
            if (!String.valueOf(q.s("oldPwd")).equals(str(u, "pwd"))) throw new Fail(FAIL, "原密码错误");
            u.addProperty("pwd", q.s("newPwd"));
            return null;
        });
        on("sy_m", sp + "sendSms.json", this::sendSms);
        on("sy_m", sp + "getCaptcha.jpg", this::captchaImage);
        on("sy_m", sp + "modifyPhoneNumber.json", q -> {
            String phone = q.s("phoneNumber");
            // The SMS check runs before the in-use check, so a correct code is used up even when
            // the phone is taken.
            checkSms(phone, q.s("sms"), q.s("smsStoken"));
            if (user(phone) != null) throw new Fail(FAIL, "该手机号已被使用");
            me(q).addProperty("mobile", phone);
            // Only the session's tenant gets a new userVersion.
            bump(tenant(q.session[1]), "userVersion");
            return null;
        });
        on("sy_m", "m/sy_m/user/getUserInfo.json", q -> {
            // A missing userid throws in parseLong and gives a 500.
            JsonObject u = userById(Long.parseLong(q.s("userid")));
            JsonObject org = u == null ? null : orgOf(u, q.session[1]);
            // Unknown users and users outside the session's tenant get the same refusal.
            if (org == null) throw new Fail(FAIL, "用户不存在");
            return obj("orgname", str(org, "orgname"), "email", str(u, "email"), "mobile", str(u, "mobile"));
        });
        on("sy_m", "allowAccess/getUserOrgArchives.json", this::archives);

        String an = "m/msg_m/MSG_REC_ANNOUNCE_M/";
        on("msg_m", an + "qryAnnounce.json", q -> {
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject a : sorted(tenant(q.session[1]), "announcements", -1))
                all.add(obj("anncid", num(a, "anncid"), "recanncid", num(a, "anncid") * 1000 + q.session[0], "annc_title", str(a, "annc_title"),
                        "send_org_name", str(a, "send_org_name"), "sended_dt", str(a, "sended_dt"), "isread", isRead(q, "a", a, "anncid")));
            return page(all, q);
        });
        on("msg_m", an + "qryAnncDetail.json", q -> {
            JsonObject a = announcement(q, q.s("anncid"));
            // Opening the detail marks the announcement read for this user, so later lists and the
            // entry summary show isread 1.
            read.add(readKey(q, "a", a, "anncid"));
            JsonObject d = obj("annc_title", str(a, "annc_title"), "send_org_name", str(a, "send_org_name"), "sended_dt", str(a, "sended_dt"),
                    "annc_content", str(a, "annc_content"));
            JsonArray att = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("attach")) {
                // Works on a copy, so the stored attachment keeps its colour and size. These drive
                // the 96-pixel-wide thumbnail and are then dropped from the reply.
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.addProperty("thumbnail_str", Base64.getEncoder().encodeToString(picture(f, 96)));
                for (String k : new String[]{"color", "width", "height"}) f.remove(k);
                att.add(f);
            }
            d.add("attach", att);
            return d;
        });
        on("msg_m", an + "qryAnnc4Entry.json", q -> {
            List<JsonObject> all = sorted(tenant(q.session[1]), "announcements", -1);
            // Only the newest announcement is returned, or data null when there are none.
            return all.isEmpty() ? null : obj("annc_title", str(all.get(0), "annc_title"), "isread", isRead(q, "a", all.get(0), "anncid"));
        });
        on("msg_m", an + "qryModule.json", q -> {
            // Keeps one entry per module code. Because notices come newest first, the modules are
            // ordered by their newest notice.
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonObject n : sorted(tenant(q.session[1]), "notices", q.session[0]))
                m.put(str(n, "moduleCode"), obj("code", str(n, "moduleCode"), "name", str(n, "modulename")));
            return m.values();
        });
        on("msg_m", an + "qryNotice.json", q -> {
            String module = q.s("moduleCode");
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject n : sorted(tenant(q.session[1]), "notices", q.session[0]))
                if (module == null || module.isEmpty() || module.equals(str(n, "moduleCode"))) all.add(n);
            JsonArray p = page(all, q);
            // Only the notices on the returned page are marked read.
            for (JsonElement n : p) read.add(readKey(q, "n", n.getAsJsonObject(), "noticeid"));
            return p;
        });
        on("msg_m", an + "getBaseImageM.json", q -> Base64.getEncoder().encodeToString(picture(attachment(q), 0)));
        // Serves the same full-size picture as qryBaseImageM.json, but as a PNG body instead of
        // Base64 text.
        on("msg_m", an + "getBaseImageM.jpg", q -> new Raw(200, "image/png", picture(attachment(q), 0)));
        on("msg_m", "m/msg_m/MSG_NOTICE_M/qryNoticeOrAnnc.json", q -> {
            // Compares the user's newest notice with the tenant's newest announcement by sended_dt
            // as text. The new one must be strictly later, so a tie goes to the notice.
            JsonObject t = tenant(q.session[1]), best = null;
            String kind = null;
            for (String k : new String[]{"notices", "announcements"}) {
                List<JsonObject> l = sorted(t, k, k.equals("notices") ? q.session[0] : -1);
                if (!l.isEmpty() && (best == null || str(l.get(0), "sended_dt").compareTo(str(best, "sended_dt")) > 0)) {
                    best = l.get(0);
                    kind = k;
                }
            }
            // With no notices and no announcements, data is null.
            if (best == null) return null;
            boolean n = kind.equals("notices");
            return obj("content", str(best, n ? "notice_title" : "annc_title"), "isread", isRead(q, n ? "n" : "a", best, n ? "noticeid" : "anncid"));
        });

        on("csc_m", "m/csc_m/CSC_TASK_M/queryCscTask_allowAccess.json", q -> csc(q, "inspect", "巡检任务", "项巡检任务待执行"));
        // Same count and text builder as inspections, over the fault entries of the tenant's csc
        // list.
        on("csc_m", "m/csc_m/CSC_FAULT_M/queryFaultTask_allowAccess.json", q -> csc(q, "fault", "异常数据", "条异常待处理"));
        on("wtask_m", "m/wtask_m/WTASK_CENTER_PORTAL_M/queryTask.json", q -> {
            List<JsonElement> all = new ArrayList<>();
            // Keeps only the tasks assigned to the session's user.
            for (JsonElement e : tenant(q.session[1]).getAsJsonArray("tasks"))
                if (num(e.getAsJsonObject(), "userid") == q.session[0]) all.add(e);
            return page(all, q);
        });

        String pos = "m/pub-base_m/PUB_USER_POSITION_M/";
        on("pub-base_m", pos + "savePosition_allowAccess.json", q -> {
            // A missing coordinate is refused; text that is not a number throws in parseDouble and
            // gives a 500.
            if (q.s("longitude") == null || q.s("latitude") == null) throw new Fail(FAIL, "缺少经纬度");
            positions.add(obj("userid", q.session[0], "longitude", Double.parseDouble(q.s("longitude")),
                    "latitude", Double.parseDouble(q.s("latitude")), "time", System.currentTimeMillis()));
            // count is this user's number of stored reports, including the one just added.
            return obj("count", positions(q.session[0]).size());
        });
        on("pub-base_m", pos + "deletePosition_allowAccess.json", q -> {
            int before = positions.size();
            // Removes all of this user's reports; deleted is how many went.
            positions.removeIf(p -> num(p, "userid") == q.session[0]);
            return obj("deleted", before - positions.size());
        });

        on("im_m", "m/createAccount_allowAccess.json", q -> {
            JsonObject u = me(q);
            // A missing cuid and a cuid that differs from the session user's get the same refusal.
            if (q.s("cuid") == null || Long.parseLong(q.s("cuid")) != num(u, "cuid")) throw new Fail(FAIL, "用户信息不一致");
            if (!paid) throw new Fail(FAIL, "当前套餐未开通即时通讯");
            // The account is created once and kept on the user. Later calls and logins return the
            // same uuid and token.
            if (str(u, "im_uuid") == null) u.addProperty("im_uuid", "im_" + num(u, "userid"));
            if (str(u, "im_token") == null) u.addProperty("im_token", token());
            return obj("im_uuid", str(u, "im_uuid"), "im_token", str(u, "im_token"));
        });
    }

    // ---- handlers ----

    private Object login(Req q) {
        String name = q.s("userName"), pwd = q.s("password");
        JsonObject u = user(name);
        // Keying on the mobile makes logins by username and by phone count toward the same
        // failures. A null name is counted as "null".
        String key = u == null ? String.valueOf(name) : str(u, "mobile"), tid = q.s("tenantid");
        if (failures.getOrDefault(key, 0) >= 3) { // after three wrong passwords a picture captcha is asked for
            // The captcha token is removed whether or not the answer matches, so each picture
            // allows one try.
            String want = captchas.remove(String.valueOf(q.s("captchaStoken")));
            // A wrong picture answer counts as one more failure.
            if (want == null || !want.equals(q.s("captcha"))) return loginFail(key, "图片验证码错误", 1);
        }
        if (u == null || pwd == null || !pwd.equals(str(u, "pwd"))) return loginFail(key, "用户名或密码错误", 1);
        // An inactive account or a tenant the user is not in is refused without adding to the
        // count.
        if (num(u, "cu_is_active") != 1) return loginFail(key, "账号未激活，请先激活", 0);
        if (tid != null && !u.getAsJsonObject("orgs").has(tid)) return loginFail(key, "您不是该企业的成员", 0);
        failures.remove(key);
        // tid has already passed the has() check above, so parsing it here does not throw.
        return loginInfo(u, tid == null ? null : Long.parseLong(tid));
    }

    private JsonObject loginFail(String key, String message, int failed) {
        // Login failures are returned as data with status 0 inside a 3200 envelope. The count
        // grows by failed, and showCaptcha becomes true from the third counted failure (counts 1,
        // 2, 3 give false, false, true).
        int n = failures.merge(key, failed, Integer::sum);
        return obj("status", 0, "errorMsg", message, "showCaptcha", n >= 3);
    }

    /** Opens a session for the user in this tenant (null = the user's first) and describes it. */
    private JsonObject loginInfo(JsonObject u, Long tid) {
        Set<String> own = u.getAsJsonObject("orgs").keySet();
        // Takes the first tenant key of the user's orgs, in the order of the data file.
        if (tid == null) tid = Long.parseLong(own.iterator().next());
        String st = token();
        long uid = num(u, "userid");
        // Every login adds a new token; the user's earlier tokens stay valid.
        sessions.put(st, new long[]{uid, tid});
        JsonObject t = tenant(tid), org = orgOf(u, tid), ver = db.getAsJsonObject("appVersion"), mapping = new JsonObject();
        for (String m : MODULES) mapping.addProperty(m, url() + m + "/");
        JsonArray tenants = new JsonArray(), bought = new JsonArray(), unbought = new JsonArray();
        for (String id : own)
            tenants.add(obj("tenantid", Long.parseLong(id), "tenantname", str(tenant(Long.parseLong(id)), "tenantname"), "current", id.equals(tid.toString())));
        for (JsonElement p : db.getAsJsonArray("products"))
            if (!p.getAsJsonObject().has("free")) (paid ? bought : unbought).add(obj("prod_code", str(p.getAsJsonObject(), "prod_code")));
        // status 1 marks a successful login in the reply's data.
        return obj("status", 1, "st", st, "canImLogin", paid, "mapping", mapping, "menuList", menus(db.getAsJsonArray("menus")),
                "userVO", obj("userid", uid, "username", str(u, "username"), "cu_nick", str(u, "cu_nick"), "groupid", num(u, "groupid"),
                        "quarters", num(u, "quarters"), "im_uuid", str(u, "im_uuid"), "im_token", str(u, "im_token")),
                "orgVO", obj("orgid", num(org, "orgid"), "orgcode", str(org, "orgcode"), "orgname", str(org, "orgname")),
                "tenantVO", obj("tenantid", tid, "tenantcode", str(t, "tenantcode"), "tenantname", str(t, "tenantname"), "isExperience", num(t, "isExperience")),
                "cuvo", obj("cuid", num(u, "cuid"), "nick", str(u, "nick"), "cu_nick", str(u, "cu_nick")),
                "newAppVer", obj("currentVer", str(ver, "currentVer"), "forceUpgradeVer", str(ver, "forceUpgradeVer"),
                        "upgradeUrl", url() + "download/" + str(ver, "file"), "app_size", appFile.length),
                "ownTenantVOs", tenants, "buyedProduct", bought, "unBuyProduct", unbought);
    }

    /** The menus the plan grants: an app of a product that is not free only once it is bought. */
    private JsonArray menus(JsonArray src) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            // Works on a copy, so filtering never changes the stored menus.
            JsonObject m = e.getAsJsonObject().deepCopy();
            String p = str(m, "product");
            // While unpaid, a menu tied to a product that is not free is dropped together with its
            // children. An unknown product code throws and gives a 500.
            if (p != null && !paid && !product(p).has("free")) continue;
            if (m.has("children")) m.add("children", menus(m.getAsJsonArray("children")));
            out.add(m);
        }
        return out;
    }

    private Object sendSms(Req q) {
        String phone = q.s("phoneNumber"), pic = q.s("captcha"), t = q.s("smsStoken");
        // The phone must be 11 digits starting with 1. A bad number is returned as data with
        // success false, not as a Fail.
        if (phone == null || !phone.matches("1\\d{10}")) return obj("success", false, "needCaptcha", false, "errorMsg", "手机号码格式不正确");
        // Three cases. With no picture answer, a first send goes straight on, while a repeat send
        // asks for a picture under a new token. With an answer, it is checked against the picture
        // stored under the sent token.
        if (pic == null || pic.isEmpty()) {
            if (inbox.containsKey(phone)) { // a repeated send asks for a picture check first
                t = token();
                captchas.put(t, code());
                return obj("smsStoken", t, "success", false, "needCaptcha", true, "interval", 60);
            }
        } else if (!pic.equals(captchas.get(t))) {
            // A wrong answer draws a new code under the same token, so getCaptcha.jpg with that
            // token shows the new picture.
            captchas.put(t, code());
            return obj("smsStoken", t, "success", false, "needCaptcha", true, "errorMsg", "图片验证码错误", "interval", 60);
        } else {
            captchas.remove(t); // the code then goes with this same token: the app keeps the first reply's
        }
        String code = code();
        // Without a picture answer the SMS gets a new token; after a correct answer it keeps the
        // sent one.
        if (pic == null || pic.isEmpty()) t = token();
        smsCodes.put(t, new String[]{phone, code});
        // A stored code for this phone makes its next send ask for a picture.
        inbox.put(phone, code);
        System.out.println("[stand-in phone " + phone + "] 您的验证码是 " + code);
        return obj("smsStoken", t, "success", true, "needCaptcha", false, "interval", 60);
    }

    private void checkSms(String phone, String sms, String smsStoken) {
        String[] s = smsCodes.get(String.valueOf(smsStoken));
        // A code is accepted only with the phone and token it was sent with.
        if (s == null || !s[0].equals(phone) || !s[1].equals(sms)) throw new Fail(FAIL, "短信验证码错误");
        // Removed only on success, so a wrong try leaves the code usable.
        smsCodes.remove(smsStoken);
    }

    private Object captchaImage(Req q) throws IOException {
        // Looks up the picture by smsStoken and leaves the code stored for sendSms to check.
        String code = captchas.get(String.valueOf(q.s("smsStoken")));
        return code == null ? new Raw(404, "text/plain", "Not Found".getBytes()) : new Raw(200, "image/png", captchaPng(code));
    }

    private String regPhone(Req q) {
        String phone = regTokens.get(String.valueOf(q.s("regStoken")));
        // The sent phone must match the one the registration token was issued for. The token is
        // not removed here.
        if (phone == null || !phone.equals(q.s("phoneNumber"))) throw new Fail(FAIL, "验证已失效，请重新获取短信验证码");
        return phone;
    }

    /** A new user with an experience tenant of its own. */
    private Object register(Req q) {
        String phone = regPhone(q);
        if (user(phone) != null) throw new Fail(FAIL, "该手机号已注册");
        JsonArray users = db.getAsJsonArray("users"), tenants = db.getAsJsonArray("tenants");
        // New ids are one more than the largest in use (0 when the list is empty), and the org id
        // is tid * 100. For example, with tenants up to 5 the new tid is 6 and the org id 600;
        // cuid is uid + 1000.
        long uid = maxOf(users, "userid") + 1, tid = maxOf(tenants, "tenantid") + 1, orgid = tid * 100;
        String nick = q.s("nick"), name = nick + "的体验企业";
        JsonObject orgs = new JsonObject();
        orgs.addProperty(String.valueOf(tid), orgid);
        JsonObject u = obj("userid", uid, "cuid", uid + 1000, "username", phone, "cu_nick", nick, "nick", nick, "mobile", phone,
                "pwd", q.s("password"), "cu_industy", q.s("industy"), "cu_is_active", 1, "im_uuid", "im_" + uid, "orgs", orgs);
        users.add(u);
        JsonArray tree = new JsonArray();
        tree.add(obj("orgid", orgid, "orgcode", "T" + tid, "orgname", name, "org_type", "org"));
        // The new tenant has every list the routes read, each empty, so its user gets empty pages
        // and zero counts.
        tenants.add(obj("tenantid", tid, "tenantcode", "t" + tid, "tenantname", name, "isExperience", 1, "orgVersion", 1, "userVersion", 1,
                "orgs", tree, "tasks", new JsonArray(), "csc", new JsonArray(), "notices", new JsonArray(), "announcements", new JsonArray()));
        return loginInfo(u, tid);
    }

    /** Org tree and users of the session's tenant; a part whose version the caller already has is left out. */
    private Object archives(Req q) {
        JsonObject t = tenant(q.session[1]);
        String ov = String.valueOf(num(t, "orgVersion")), uv = String.valueOf(num(t, "userVersion"));
        JsonObject r = obj("orgVersion", ov, "userVersion", uv);
        // Versions are compared as text. If the caller sends orgVersion 1 and the tenant is at 1,
        // orgs are left out; a missing version always gets them.
        if (!ov.equals(q.s("orgVersion"))) r.add("orgs", t.get("orgs"));
        if (!uv.equals(q.s("userVersion"))) {
            JsonArray users = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject(), org = orgOf(u, q.session[1]);
                // Only users with an org in this tenant are listed.
                if (org != null) users.add(obj("userid", num(u, "userid"), "username", str(u, "username"), "cu_nick", str(u, "cu_nick"),
                        "orgid", num(org, "orgid"), "orgname", str(org, "orgname"), "cu_is_active", num(u, "cu_is_active"),
                        "im_uuid", str(u, "im_uuid"), "mobile", str(u, "mobile")));
            }
            r.add("users", users);
        }
        return r;
    }

    private Object csc(Req q, String kind, String title, String text) {
        List<String> titles = new ArrayList<>();
        for (JsonElement e : tenant(q.session[1]).getAsJsonArray("csc")) {
            JsonObject c = e.getAsJsonObject();
            // Keeps the session user's entries of this kind.
            if (num(c, "userid") == q.session[0] && kind.equals(str(c, "kind"))) titles.add(str(c, "title"));
        }
        // With no entries the detail is a fixed text; otherwise it is the count, the text and the
        // titles joined.
        return obj("count", titles.size(), "task_title", title, "task_detail", titles.isEmpty() ? "暂无" : titles.size() + text + "：" + String.join("、", titles));
    }

    private Object upload(Req q) {
        // Accepts the boundary with or without quotes.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(q.contentType);
        if (!b.find()) throw new Fail(FAIL, "请以 multipart/form-data 上传文件");
        byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.UTF_8);
        JsonArray out = new JsonArray();
        // Walks the parts between boundary lines. Each part's headers end at the first blank line
        // after its boundary.
        for (int i = indexOf(q.body, sep, 0), next; i >= 0; i = next) {
            int head = i + sep.length, start = indexOf(q.body, "\r\n\r\n".getBytes(), head);
            next = indexOf(q.body, sep, head);
            // Stops when a part has no header end or no following boundary.
            if (start < 0 || next < 0) break;
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(q.body, head, start - head, StandardCharsets.UTF_8));
            // Parts without a filename, such as plain form fields, are skipped.
            if (!f.find()) continue;
            // The content runs from after the blank line to two bytes before the next boundary,
            // which drops the CRLF that precedes it.
            byte[] content = Arrays.copyOfRange(q.body, start + 4, next - 2);
            String id = token();
            files.put(id, new Object[]{f.group(1), content});
            // The name is URL-encoded with spaces as %20; for example, "a b.txt" gives
            // ".../file/<id>/a%20b.txt".
            out.add(obj("fileid", id, "name", f.group(1), "size", content.length, "url", url() + "file/" + id + "/" + URLEncoder.encode(f.group(1), StandardCharsets.UTF_8).replace("+", "%20")));
        }
        // A body with no file parts is refused.
        if (out.size() == 0) throw new Fail(FAIL, "没有收到文件");
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req q = new Req(ex);
            String key = routes.containsKey(q.path) || !q.path.startsWith("file/") ? q.path : "file/*";
            // Routes run one at a time under this lock, which the public test readers also take.
            synchronized (this) {
                Route r = routes.get(key);
                if (r == null) {
                    out = new Raw(404, "text/plain", ("Not Found: " + key).getBytes(StandardCharsets.UTF_8));
                } else if (!open.contains(key) && (q.session = sessions.get(String.valueOf(q.st))) == null) {
                    // An unknown token gets a TIMEOUT envelope, still with HTTP 200.
                    out = envelope(TIMEOUT, null, "登录超时");
                } else {
                    try {
                        Object data = r.run(q);
                        out = data instanceof Raw ? data : envelope(OK, data, null);
                    } catch (Fail f) {
                        out = envelope(f.status, null, f.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw) {
            code = ((Raw) out).code;
            type = ((Raw) out).type;
            bytes = ((Raw) out).bytes;
        } else {
            // A result that is not a Raw is the envelope JsonObject built above.
            bytes = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Sends the exact length before writing the body.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static JsonObject envelope(int status, Object data, String message) {
        // A message under OK would be marked info and any other status warning. Routes here send
        // messages only with Fail or TIMEOUT.
        return obj("status", status, "data", data, "message", message == null ? null : obj("message", message, "messageLevel", status == OK ? "info" : "warning"));
    }

    // ---- state helpers ----

    private JsonObject me(Req q) {
        // Gives null if the session's user no longer exists in db.
        return userById(q.session[0]);
    }

    private JsonObject user(String nameOrPhone) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            // The first user whose mobile or username equals the text wins.
            if (nameOrPhone != null && (nameOrPhone.equals(str(u, "mobile")) || nameOrPhone.equals(str(u, "username")))) return u;
        }
        return null;
    }

    private JsonObject userById(long id) {
        return find(db.getAsJsonArray("users"), "userid", id);
    }

    private JsonObject tenant(long id) {
        return find(db.getAsJsonArray("tenants"), "tenantid", id);
    }

    private JsonObject product(String code) {
        for (JsonElement p : db.getAsJsonArray("products")) if (code.equals(str(p.getAsJsonObject(), "prod_code"))) return p.getAsJsonObject();
        // An unknown code throws, which handle answers with a 500.
        throw new IllegalStateException("no product " + code);
    }

    /** The user's org in this tenant, or null when the user is not in it. */
    private JsonObject orgOf(JsonObject u, long tid) {
        // A user's orgs map each tenant id to the user's org id there.
        JsonElement id = u.getAsJsonObject("orgs").get(String.valueOf(tid));
        return id == null ? null : findOrg(tenant(tid).getAsJsonArray("orgs"), id.getAsLong());
    }

    private static JsonObject findOrg(JsonArray orgs, long id) {
        for (JsonElement e : orgs) {
            // Searches depth-first through the children.
            JsonObject o = e.getAsJsonObject(), f = num(o, "orgid") == id ? o : o.has("children") ? findOrg(o.getAsJsonArray("children"), id) : null;
            if (f != null) return f;
        }
        return null;
    }

    private JsonObject announcement(Req q, String anncid) {
        // A missing anncid is refused; one that is not a number throws and gives a 500.
        JsonObject a = anncid == null ? null : find(tenant(q.session[1]).getAsJsonArray("announcements"), "anncid", Long.parseLong(anncid));
        if (a == null) throw new Fail(FAIL, "公告不存在");
        return a;
    }

    private JsonObject attachment(Req q) {
        for (JsonElement a : tenant(q.session[1]).getAsJsonArray("announcements"))
            for (JsonElement e : a.getAsJsonObject().getAsJsonArray("attach")) {
                JsonObject f = e.getAsJsonObject();
                // Both ids must match, and attachdataid is compared as the text of its number.
                if (String.valueOf(num(f, "attachdataid")).equals(q.s("attachdataid")) && str(f, "att_d_uuid").equals(q.s("att_d_uuid"))) return f;
            }
        throw new Fail(FAIL, "附件不存在");
    }

    /** Items of a tenant's list, newest first; userid >= 0 keeps only that user's. */
    private static List<JsonObject> sorted(JsonObject t, String list, long userid) {
        List<JsonObject> l = new ArrayList<>();
        // A negative userid keeps every item.
        for (JsonElement e : t.getAsJsonArray(list)) if (userid < 0 || num(e.getAsJsonObject(), "userid") == userid) l.add(e.getAsJsonObject());
        // Sorts by sended_dt compared as text, newest first.
        l.sort((a, b) -> str(b, "sended_dt").compareTo(str(a, "sended_dt")));
        return l;
    }

    private int isRead(Req q, String kind, JsonObject item, String idKey) {
        return read.contains(readKey(q, kind, item, idKey)) ? 1 : 0;
    }

    /** What marks this announcement ("a") or notice ("n") read by the session's user. */
    private static String readKey(Req q, String kind, JsonObject item, String idKey) {
        // For example, user 12 reading announcement 7 gives "a:12:7".
        return kind + ":" + q.session[0] + ":" + num(item, idKey);
    }

    private static JsonArray page(List<JsonElement> all, Req q) {
        // rows defaults to 20 and page to 1, and both are at least 1. Page 3 with 10 rows gives
        // items 20 to 29; a start past the end gives an empty page.
        int rows = Math.max(1, q.i("rows", 20)), from = (Math.max(1, q.i("page", 1)) - 1) * rows;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + rows); i++) a.add(all.get(i));
        return a;
    }

    private static void bump(JsonObject o, String key) {
        // A missing key counts up from 0.
        o.addProperty(key, num(o, key) + 1);
    }

    private static JsonObject find(JsonArray a, String key, long id) {
        for (JsonElement e : a) if (num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }

    private static long maxOf(JsonArray a, String key) {
        long m = 0;
        // An empty array gives 0.
        for (JsonElement e : a) m = Math.max(m, num(e.getAsJsonObject(), key));
        return m;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // A missing key or JSON null gives null; numbers come back as their text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // A missing key or JSON null gives 0.
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Reads alternating keys and values. A JsonElement goes in as it is; anything else goes
        // through Gson, so a collection becomes an array.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            // Pairs without "=" or with an empty name are skipped. Both sides are URL-decoded, so
            // "+" becomes a space.
            if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            // Compares byte by byte from each position; gives -1 when there is no match or b is
            // longer than what is left.
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String token() {
        // A random UUID without dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String code() {
        // Always four digits with leading zeros, from 0000 to 9999.
        return String.format("%04d", RND.nextInt(10000));
    }

    public static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Two hex digits per byte, 64 characters in all.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pictures ----

    /** The code's digits, each a little moved, on a light ground with noise dots. */
    static byte[] captchaPng(String code) throws IOException {
        // Each font cell becomes s by s pixels. Each digit takes 7 cells (5 for the glyph and 2
        // for the gap), plus 2 cells of margin, and the height is 11 cells. Four digits give (28 +
        // 2) * 4 = 120 by 44 pixels.
        int s = 4, w = (code.length() * 7 + 2) * s, h = 11 * s;
        int[] px = new int[w * h];
        Arrays.fill(px, 0xF0F0F0);
        // Scatters random greys over a twelfth of the pixel count; a position can be hit twice.
        for (int i = 0; i < w * h / 12; i++) px[RND.nextInt(w * h)] = RND.nextInt(0x808080) + 0x606060;
        for (int d = 0; d < code.length(); d++) {
            // Each digit gets its own dark colour (every channel below 0x70), a sideways shift of
            // up to s - 1 pixels and a top of 2 to 13 pixels. So even the last digit, at its
            // largest shift, stays inside the image.
            int g = code.charAt(d) - '0', color = RND.nextInt(0x70) << 16 | RND.nextInt(0x70) << 8 | RND.nextInt(0x70), x0 = s + d * 7 * s + RND.nextInt(s), y0 = s / 2 + RND.nextInt(3 * s);
            for (int r = 0; r < 7; r++)
                for (int c = 0; c < 5; c++)
                    if ((FONT[g * 7 + r] >> (4 - c) & 1) != 0)
                        for (int y = 0; y < s; y++) for (int x = 0; x < s; x++) px[(y0 + r * s + y) * w + x0 + c * s + x] = color;
        }
        return png(w, h, px);
    }

    /** An attachment's picture (its colour, diagonal stripes and a border), full size or this width. */
    static byte[] picture(JsonObject f, int width) throws IOException {
        // The height keeps the attachment's aspect ratio: width 400 and height 300 drawn 96 wide
        // give 96 * 300 / 400 = 72.
        int w = width > 0 ? width : (int) num(f, "width"), h = (int) (w * num(f, "height") / num(f, "width"));
        // The colour is read as hex after its first character. dark halves each channel, and band
        // is an eighth of the width, at least 1.
        int c = Integer.parseInt(str(f, "color").substring(1), 16), dark = (c >> 1) & 0x7F7F7F, band = Math.max(1, w / 8);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = x < band / 4 || y < band / 4 || x >= w - band / 4 || y >= h - band / 4 || (x + y) / band % 2 == 0 ? dark : c;
        return png(w, h, px);
    }

    static byte[] png(int w, int h, int[] rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // TYPE_INT_RGB stores only the low 24 bits of each value.
        image.setRGB(0, 0, w, h, rgb, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
