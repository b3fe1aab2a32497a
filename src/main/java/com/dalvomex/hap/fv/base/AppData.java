package com.dalvomex.hap.fv.base;

import com.dalvomex.hap.fv.login.business.LoginInfo;

/**
 * The signed-in session: the login reply, and the module base URLs from its URL mapping.
 */
public class AppData {

    private static final AppData instance = new AppData();
    private LoginInfo loginInfo;

    public static AppData getInstance() {
        return instance;
    }

    /** null when nobody is signed in. */
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginUserInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /** Base URL of a server module (e.g. "sy_m"), ending in "/"; throws when nobody is signed in. */
    public String getUrl(String key) throws Exception {
        if (loginInfo == null) {
            throw new Exception("未登录");
        }
        return loginInfo.getMapping().get(key);
    }
}
