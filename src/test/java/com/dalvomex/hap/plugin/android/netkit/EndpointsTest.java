package com.dalvomex.hap.plugin.android.netkit;

import static com.dalvomex.hap.fv.utils.SHAUtils.sha256Encrypt;
import static com.dalvomex.hap.plugin.android.netkit.Net.ok;
import static com.dalvomex.hap.plugin.android.netkit.Net.warn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvomex.hap.fv.im.business.IMInterface;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.ImageCaptcha;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.login.business.SmsCaptcha;
import com.dalvomex.hap.fv.modules.message.business.AnnounceBean;
import com.dalvomex.hap.fv.modules.message.business.AnnounceDetailBean;
import com.dalvomex.hap.fv.modules.message.business.MessageInterface;
import com.dalvomex.hap.fv.modules.message.business.UserInfoInterface;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePassWord;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePhone;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.modules.task.business.MsgInterface;
import com.dalvomex.hap.fv.modules.task.business.TaskInterface;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.web.PersonSelectorInterface;
import com.dalvomex.hap.server.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Every endpoint the app calls, through its own interfaces and NetKit, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EndpointsTest {

    private final StandInServer server;
    private final LoginInterface passport;
    private LoginInfo me;

    public EndpointsTest() throws Exception {
        server = StandInServer.start(0);
        passport = NetKit.getInstance().createInterface(server.url(), null, null, LoginInterface.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private LoginInfo login(String user, String pwd, Long tid, String captchaStoken, String captcha) {
        LoginInterface.LoginBody b = new LoginInterface.LoginBody();
        b.userName = user;
        b.password = sha256Encrypt(pwd);
        b.tenantid = tid;
        b.captchaStoken = captchaStoken;
        b.captcha = captcha;
        LoginInfo info = ok(passport.login(b));
        if (info.getStatus() == 1) me = info;
        return info;
    }

    private LoginInfo login(String user, Long tid) {
        return login(user, "123456", tid, null, null);
    }

    private <T> T api(String module, Class<T> type) {
        return NetKit.getInstance().createInterface(me.getMapping().get(module), me.getSt(), me.getTenantVO().getTenantid().toString(), type);
    }

    private SmsCaptcha sms(String phone, String captcha, String smsStoken) {
        LoginInterface.SendSMSBody b = new LoginInterface.SendSMSBody();
        b.phoneNumber = phone;
        b.captcha = captcha;
        b.smsStoken = smsStoken;
        return ok(passport.sendSMS(b));
    }

    /** Sends an SMS code to the phone and verifies it: the regStoken. */
    private String verified(String phone) {
        String token = sms(phone, "", "").getSmsStoken();
        return ok(passport.verifySms(server.lastSms(phone), token, phone));
    }

    private byte[] http(String url, RequestBody post, int code) throws Exception {
        Request.Builder r = new Request.Builder().url(url);
        if (me != null) r.header("st", me.getSt());
        try (Response res = new OkHttpClient().newCall(post == null ? r.build() : r.post(post).build()).execute()) {
            assertEquals(code, res.code());
            return res.body().bytes();
        }
    }

    private static JsonObject json(byte[] b) {
        return new Gson().fromJson(new String(b, java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Width x height of a PNG. */
    private static String png(byte[] b) {
        assertEquals("PNG", new String(b, 1, 3));
        return ByteBuffer.wrap(b, 16, 8).getInt() + "x" + ByteBuffer.wrap(b, 20, 4).getInt();
    }

    private static List<String> industryApps(LoginInfo info) {
        List<String> codes = new ArrayList<>();
        for (FunctionMenu m : info.getMenuList())
            if (m.getUniquecode().equals("work"))
                for (FunctionMenu w : m.getChildren())
                    if (w.getUniquecode().equals("industry_app")) for (FunctionMenu app : w.getChildren()) codes.add(app.getUniquecode());
        return codes;
    }

    @Test
    public void signInChecksPasswordTenantAndPictureCaptcha() {
        LoginInfo a = login("13800000001", null);
        assertEquals("行政组", a.getOrgVO().getOrgname());
        assertEquals(Long.valueOf(1), a.getTenantVO().getTenantid());
        assertEquals(server.url() + "pub-base_m/", a.getMapping().get("pub-base_m"));
        assertFalse(a.isCanImLogin());
        assertTrue(a.getBuyedProduct().isEmpty());
        assertEquals("energy", a.getUnBuyProduct().get(1).getProd_code());
        assertEquals("[csc_m_inspect, csc_m_fault]", industryApps(a).toString());
        assertEquals("0.9.9", a.getNewAppVer().getForceUpgradeVer());
        LoginInfo b = login("zhangwei", 2L);
        assertEquals("客服部", b.getOrgVO().getOrgname());
        assertTrue(b.getOwnTenantVOs().get(1).isCurrent());
        assertEquals("您不是该企业的成员", login("lina", 2L).getErrorMsg());

        for (int i = 1; i <= 3; i++) {
            LoginInfo f = login("13800000002", "wrong", null, null, null);
            assertEquals("用户名或密码错误", f.getErrorMsg());
            assertEquals(i == 3, f.isShowCaptcha());
        }
        assertEquals("图片验证码错误", login("lina", null).getErrorMsg());
        ImageCaptcha c = ok(passport.gotImageCaptcha());
        assertEquals("120x44", png(Base64.getDecoder().decode(c.getCaptcha())));
        LoginInfo l = login("lina", "123456", null, c.getCaptchaStoken(), server.captcha(c.getCaptchaStoken()));
        assertEquals(Long.valueOf(2), l.getUserVO().getUserid());
    }

    @Test
    public void signUpActivationAndResetGoThroughSmsCodes() throws Exception {
        String phone = "13911112222";
        assertEquals(Integer.valueOf(0), ok(passport.isExistPhoneNumber(phone)));
        assertEquals(Integer.valueOf(1), ok(passport.isExistPhoneNumber("13800000004")));
        SmsCaptcha s = sms(phone, "", "");
        assertTrue(s.getSuccess());
        assertEquals("warning 3400 短信验证码错误", warn(passport.verifySms("wrong", s.getSmsStoken(), phone)));
        LoginInterface.CompleteRegisterBody r = new LoginInterface.CompleteRegisterBody();
        r.regStoken = ok(passport.verifySms(server.lastSms(phone), s.getSmsStoken(), phone));
        r.phoneNumber = phone;
        r.password = sha256Encrypt("abc123");
        r.nick = "小新";
        r.industy = "it";
        LoginInfo n = ok(passport.completeRegister(r));
        assertEquals("小新的体验企业", n.getTenantVO().getTenantname());
        assertEquals(1, n.getTenantVO().getIsExperience());
        assertEquals(1, login(phone, "abc123", null, null, null).getStatus());

        SmsCaptcha again = sms(phone, "", "");
        assertTrue(again.getNeedCaptcha());
        me = null;
        assertEquals("120x44", png(http(server.url() + "m/passport/register/getCaptcha.jpg?smsStoken=" + again.getSmsStoken(), null, 200)));
        assertEquals("图片验证码错误", sms(phone, "x", again.getSmsStoken()).getErrorMsg());
        SmsCaptcha sent = sms(phone, server.captcha(again.getSmsStoken()), again.getSmsStoken());
        assertTrue(sent.getSuccess());
        r.regStoken = ok(passport.verifySms(server.lastSms(phone), sent.getSmsStoken(), phone));
        assertEquals("warning 3400 该手机号已注册", warn(passport.completeRegister(r)));

        LoginInterface.CompleteActiveBody a = new LoginInterface.CompleteActiveBody();
        a.regStoken = verified("13800000004");
        a.phoneNumber = "13800000004";
        a.password = sha256Encrypt("zm2024");
        a.nick = "敏敏";
        assertEquals(Long.valueOf(4), ok(passport.completeActive(a)).getUserVO().getUserid());
        assertEquals(Integer.valueOf(2), ok(passport.isExistPhoneNumber("13800000004")));
        login("13800000001", null);
        OrgAllowAccess changed = ok(api("sy_m", PersonSelectorInterface.class).getPersonSelectorData("1", "1"));
        assertNull(changed.getOrgs());
        assertEquals(Integer.valueOf(1), changed.getUsers().get(3).getCu_is_active());

        LoginInterface.FindPwd f = new LoginInterface.FindPwd();
        f.regStoken = verified("13800000002");
        f.phoneNumber = "13800000002";
        f.password = sha256Encrypt("new-pw");
        assertEquals(1, ok(passport.findPwd(f)).getStatus());
        assertEquals(1, login("lina", "new-pw", null, null, null).getStatus());
        assertEquals(0, login("lina", null).getStatus());
        assertEquals("IT|通信|电子|互联网", ok(passport.getIndustry()).get(0).getName());
    }

    @Test
    public void mineChangesPasswordPhoneAndPositionsOfTheSignedInUser() throws Exception {
        login("13800000002", null);
        assertEquals("李娜", ok(api("sy_m", MineInterface.class).getUserInfo()).getCu_nick());
        login("13800000001", null);
        MineInterface m = api("sy_m", MineInterface.class);
        assertEquals("it", ok(m.getUserInfo()).getCu_industy());
        assertEquals(15, ok(m.getBusiness()).size());
        assertFalse(ok(m.phoneVerification("13800000002")));
        assertTrue(ok(m.phoneVerification("13911113333")));
        assertTrue(ok(m.getVerificationf(sha256Encrypt("123456"))));
        assertFalse(ok(m.getVerificationf(sha256Encrypt("x"))));
        UpdatePassWord w = new UpdatePassWord();
        w.oldPwd = sha256Encrypt("x");
        w.newPwd = sha256Encrypt("654321");
        assertEquals("warning 3400 原密码错误", warn(m.updatePassWord(w)));
        w.oldPwd = sha256Encrypt("123456");
        ok(m.updatePassWord(w));
        assertTrue(ok(m.getVerificationf(sha256Encrypt("654321"))));

        MineInterface.SendSMSBody b = new MineInterface.SendSMSBody();
        b.phoneNumber = "13911113333";
        UpdatePhone p = new UpdatePhone();
        p.phoneNumber = b.phoneNumber;
        p.smsStoken = ok(m.sendSMS(b)).getSmsStoken();
        p.sms = "wrong";
        assertEquals("warning 3400 短信验证码错误", warn(m.updatePhone(p)));
        p.sms = server.lastSms(b.phoneNumber);
        ok(m.updatePhone(p));
        assertEquals("13911113333", ok(m.getUserInfo()).getCu_phone());
        String token = ok(m.sendSMS(b)).getSmsStoken();
        assertEquals("120x44", png(http(me.getMapping().get("sy_m") + "m/sy_m/personal/getCaptcha.jpg?smsStoken=" + token + "&st=" + me.getSt() + "&tid=1", null, 200)));

        String save = me.getMapping().get("pub-base_m") + "m/pub-base_m/PUB_USER_POSITION_M/savePosition_allowAccess.json";
        http(save, RequestBody.create(MediaType.parse("application/json"), "{\"longitude\":121.47,\"latitude\":31.23}"), 200);
        http(save, RequestBody.create(MediaType.parse("application/json"), "{\"longitude\":121.48,\"latitude\":31.24}"), 200);
        MineInterface pub = api("pub-base_m", MineInterface.class);
        assertEquals("{deleted=2.0}", ok(pub.deleteLocPosition()).toString());
        assertEquals("{deleted=0.0}", ok(pub.deleteLocPosition()).toString());
    }

    @Test
    public void messagesPageAndRememberWhatWasRead() throws Exception {
        login("13800000002", null);
        assertEquals("会议室预定待确认", ok(api("msg_m", MsgInterface.class).getMessage()).getContent());
        login("13800000001", null);
        MessageInterface m = api("msg_m", MessageInterface.class);
        MsgInterface latest = api("msg_m", MsgInterface.class);
        assertEquals(0, ok(latest.getMessage()).getIsread());
        List<AnnounceBean> first = ok(m.queryAnnounceList(1, 2)), second = ok(m.queryAnnounceList(2, 2));
        assertEquals("新版考勤制度发布", first.get(0).getAnnc_title());
        assertEquals(Long.valueOf(11), second.get(0).getAnncid());
        assertEquals(Integer.valueOf(0), ok(m.queryAnnounce()).getIsread());
        AnnounceDetailBean d = ok(m.queryAnnounceDetail(second.get(0).getRecanncid(), 11L, 0));
        assertEquals("96x72", png(Base64.getDecoder().decode(d.getAttach().get(0).getThumbnail_str())));
        assertEquals(1, ok(m.queryAnnounceList(2, 2)).get(0).getIsread());
        assertEquals("warning 3400 公告不存在", warn(m.queryAnnounceDetail(1L, 99L, 0)));
        assertEquals("480x640", png(Base64.getDecoder().decode(ok(m.getBaseImage(902, "b27e9d10", "")))));
        assertEquals("warning 3400 附件不存在", warn(m.getBaseImage(902, "a1f0c3d2", "")));
        String img = me.getMapping().get("msg_m") + "m/msg_m/MSG_REC_ANNOUNCE_M/getBaseImageM.jpg?attachdataid=901&att_d_uuid=a1f0c3d2&st=" + me.getSt();
        me = null;
        assertEquals("640x480", png(http(img, null, 200)));

        assertEquals(4, ok(m.queryNotice(1, 20, null)).size());
        assertEquals("巡检发现异常", ok(m.queryNotice(1, 20, "csc_m")).get(0).getNotice_title());
        assertEquals(3, ok(m.queryModule()).size());
        assertEquals(1, ok(latest.getMessage()).getIsread());
    }

    @Test
    public void tasksAndAddressBookFollowTheSession() {
        login("13800000003", null);
        assertEquals(1, ok(api("wtask_m", TaskInterface.class).getTask(1, 10)).size());
        assertEquals(2, ok(api("csc_m", TaskInterface.class).getFaultTask()).getCount());
        login("13800000001", null);
        TaskInterface t = api("wtask_m", TaskInterface.class), csc = api("csc_m", TaskInterface.class);
        assertEquals(10, ok(t.getTask(1, 10)).size());
        assertEquals(Long.valueOf(5011), ok(t.getTask(2, 10)).get(0).getDataid());
        assertEquals("2项巡检任务待执行：1号泵房日巡检、配电房周巡检", ok(csc.getCscTask()).getTask_detail());
        assertEquals(1, ok(csc.getFaultTask()).getCount());

        PersonSelectorInterface ps = api("sy_m", PersonSelectorInterface.class);
        OrgAllowAccess all = ok(ps.getPersonSelectorData(null, null));
        assertEquals("con", all.getOrgs().get(0).getChildren().get(2).getOrg_type());
        int inactive = 0;
        for (User u : all.getUsers()) inactive += u.getCu_is_active() == 1 ? 0 : 1;
        assertEquals(2, inactive);
        OrgAllowAccess same = ok(ps.getPersonSelectorData("1", "1"));
        assertNull(same.getOrgs());
        assertNull(same.getUsers());
        UserInfoInterface ui = api("sy_m", UserInfoInterface.class);
        assertEquals("华安维保公司", ok(ui.getUserInfo(5)).getOrgname());
        assertEquals("warning 3400 用户不存在", warn(ui.getUserInfo(99)));
        login("zhangwei", 2L);
        assertEquals(2, ok(api("sy_m", PersonSelectorInterface.class).getPersonSelectorData(null, null)).getUsers().size());
        assertEquals("warning 3400 用户不存在", warn(api("sy_m", UserInfoInterface.class).getUserInfo(2)));
    }

    @Test
    public void imAccountAndProductsOnlyOncePaid() {
        IMInterface.IMBody body = new IMInterface.IMBody();
        body.setCuid(1002L);
        body.setIm_uuid("im_lina");
        login("lina", null);
        assertEquals("warning 3400 当前套餐未开通即时通讯", warn(api("im_m", IMInterface.class).getIMLoginInfo(body)));
        server.paid = true;
        LoginInfo paid = login("lina", null);
        assertTrue(paid.isCanImLogin());
        assertTrue(paid.getUnBuyProduct().isEmpty());
        assertEquals(4, industryApps(paid).size());
        assertEquals(32, ok(api("im_m", IMInterface.class).getIMLoginInfo(body)).getIm_token().length());
        login("zhangwei", null);
        assertEquals("warning 3400 用户信息不一致", warn(api("im_m", IMInterface.class).getIMLoginInfo(body)));
        body.setCuid(1001L);
        assertEquals("tk-zhangwei", ok(api("im_m", IMInterface.class).getIMLoginInfo(body)).getIm_token());
    }

    @Test
    public void filesUploadDownloadAndTheAppVersion() throws Exception {
        byte[] one = "第一份".getBytes(), two = {1, 2, 3};
        RequestBody files = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("myfiles", "a.txt", RequestBody.create(null, one))
                .addFormDataPart("myfiles", "b.bin", RequestBody.create(null, two)).build();
        JsonObject denied = json(http(server.url() + "file/upload", files, 200));
        assertEquals(4100, denied.get("status").getAsInt());
        login("13800000001", null);
        JsonObject up = json(http(server.url() + "file/upload", files, 200));
        assertArrayEquals(one, http(up.getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString(), null, 200));
        assertArrayEquals(two, http(up.getAsJsonArray("data").get(1).getAsJsonObject().get("url").getAsString(), null, 200));
        http(server.url() + "file/nothing/a.txt", null, 404);

        byte[] apk = http(me.getNewAppVer().getUpgradeUrl(), null, 200);
        assertEquals(me.getNewAppVer().getApp_size(), apk.length);
        assertEquals("PK", new String(apk, 0, 2));
        server.setForceUpgradeVer("1.0.0");
        assertEquals("1.0.0", login("13800000001", null).getNewAppVer().getForceUpgradeVer());
    }
}
