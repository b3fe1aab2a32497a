/*
 * Turns a LoginParam into a LoginBody, posts it to the passport login endpoint through NetKit, and
 * maps NetKit's success, warning and error callbacks onto loginSuccess, loginFailed and loginError
 * of one LoginListener. loginStart fires on the calling thread before any request is built.
 * loginIM is public and static and uses only the LoginInfo it is given, so it can also be run
 * apart from login.
 */
package com.dalvomex.hap.fv.login.business;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.BuglyRegister;
import com.dalvomex.hap.fv.im.IMCache;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.fusionPush.FusionPush;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * 登录：密码以 sha256 提交。status 为 1 时先建立会话（AppData、请求头、租户、Bugly、推送、IM），再交给监听者；
 * status 不为 1 的回复（errorMsg、showCaptcha）同样经 loginSuccess 送达。
 */
public class LoginBusiness {

    private static final String TAG = "LoginBusiness";

    public void login(String userName, final Context context, LoginParam param, final LoginListener listener) {
        listener.loginStart();
        LoginInterface.LoginBody body = new LoginInterface.LoginBody();
        body.userName = param.userName;
        // The password is passed through SHAUtils.sha256Encrypt before it goes into the body;
        // LoginParam keeps the typed text.
        body.password = SHAUtils.sha256Encrypt(param.password);
        body.tenantid = param.tenantid;
        body.captchaStoken = param.captchaStoken;
        body.captcha = param.captcha;
        // A fresh interface is built against the passport base URL on every call; LoginInterface
        // paths are relative to it.
        LoginInterface loginInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        NetKit.getInstance().action(loginInterface.login(body), new NetKitCallBack<LoginInfo>() {
            @Override
            public void success(LoginInfo data) {
                // A null reply, or any status other than 1, skips the session setup below but
                // still falls through to loginSuccess.
                if (data != null && data.getStatus() == 1) {
                    Context app = context.getApplicationContext();
                    Long tenantid = data.getTenantVO().getTenantid();
                    AppData.getInstance().setLoginUserInfo(data);
                    // NetKit receives the session token st and the tenant id as text; for example,
                    // tenant 1001 becomes "1001".
                    NetKit.getInstance().setHeader(data.getSt(), tenantid.toString());
                    // The same tenant id is kept in preferences under the key "tenantid".
                    SpfHelper.saveLong(app, "tenantid", tenantid);
                    BuglyRegister.initUserId(data);
                    // The push identity is the user id turned into a String by concatenation, so
                    // 42 becomes "42" and a null id becomes "null".
                    FusionPush.getInstance().init(app, FlavorConfig.getPushTypes(), FlavorConfig.getMqttOption(), data.getUserVO().getUserid() + "");
                    // IM login runs last. Its result comes back only through the RequestCallback
                    // in loginIM, and loginSuccess below does not wait for it.
                    loginIM(data);
                }
                listener.loginSuccess(data);
            }

            @Override
            public void warning(LoginInfo data, Integer status, @NonNull String message, String messageLevel) {
                listener.loginFailed(data, status, message, messageLevel);
            }

            @Override
            public void error(Throwable t) {
                listener.loginError(t);
            }
        });
    }

    /**
     * 登录 IM；套餐不允许（canImLogin 为 false）时不登录。
     */
    public static void loginIM(LoginInfo data) {
        // Returns before reading userVO when canImLogin is false.
        if (!data.isCanImLogin()) {
            return;
        }
        final String account = data.getUserVO().getIm_uuid();
        NimUIKit.login(new com.netease.nimlib.sdk.auth.LoginInfo(account, data.getUserVO().getIm_token()), new RequestCallback<com.netease.nimlib.sdk.auth.LoginInfo>() {
            @Override
            public void onSuccess(com.netease.nimlib.sdk.auth.LoginInfo param) {
                // The account is cached in lower case; for example, "AbC9" becomes "abc9".
                IMCache.setAccount(account.toLowerCase());
            }

            @Override
            public void onFailed(int code) {
                // Failures are only logged; nothing reaches the login listener.
                Log.i(TAG, "IM login failed: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "IM login failed: " + exception);
            }
        });
    }

    public static class LoginParam {
        private String userName;
        private String password;
        private Long tenantid;
        private String captchaStoken;
        private String captcha;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setTenantid(Long tenantid) {
            this.tenantid = tenantid;
        }

        public void setCaptchaStoken(String captchaStoken) {
            this.captchaStoken = captchaStoken;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }
    }

    /**
     * Callbacks for one login attempt: loginStart comes first, then the method that matches
     * NetKit's outcome.
     */
    public interface LoginListener {
        void loginStart();

        /** 服务器的回复，status 1 为成功，否则看 errorMsg 与 showCaptcha。 */
        void loginSuccess(LoginInfo data);

        void loginFailed(LoginInfo loginInfo, Integer status, @NonNull String message, String messageLevel);

        void loginError(Throwable t);
    }
}
