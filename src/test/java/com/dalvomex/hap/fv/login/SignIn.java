package com.dalvomex.hap.fv.login;

import static com.dalvomex.hap.plugin.android.netkit.Net.until;

import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;

import org.robolectric.RuntimeEnvironment;

/** Logs in through LoginBusiness as the sign-in screens do, for the tests of every area. */
public class SignIn {

    /** What reached the listener: the LoginInfo, "failed <status> <message>" or the Throwable. */
    public static Object login(String user, String pwd, Long tenantid, String captchaStoken, String captcha) {
        Object[] got = new Object[1];
        LoginBusiness.LoginParam p = new LoginBusiness.LoginParam();
        p.setUserName(user);
        p.setPassword(pwd);
        p.setTenantid(tenantid);
        p.setCaptchaStoken(captchaStoken);
        p.setCaptcha(captcha);
        new LoginBusiness().login(user, RuntimeEnvironment.getApplication(), p, new LoginBusiness.LoginListener() {
            public void loginStart() {
            }

            public void loginSuccess(LoginInfo data) {
                got[0] = data;
            }

            public void loginFailed(LoginInfo info, Integer status, String message, String level) {
                got[0] = "failed " + status + " " + message;
            }

            public void loginError(Throwable t) {
                got[0] = t;
            }
        });
        until(() -> got[0] != null);
        return got[0];
    }
}
