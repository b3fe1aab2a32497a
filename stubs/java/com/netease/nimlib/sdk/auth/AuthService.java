package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.CloudCall;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for NIM's AuthService, with the in-memory cloud's accounts. The cloud keeps one token per account: the
 * first one a login gives it (the app's server issues im_uuid and im_token, so that token is then the account's
 * password). A login moves the status CONNECTING -> LOGINING -> LOGINED, each step told to the online-status
 * observers, and then answers. Failures: no network -> NET_BROKEN, code 415; empty account -> UNLOGIN, 404; empty
 * token or another token than the account's -> PWD_ERROR, 302. Logout, or aborting a pending login -> UNLOGIN.
 */
public class AuthService {
    private final Map<String, String> tokens = new HashMap<>();
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private CloudCall<LoginInfo> pending;

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        if (pending != null) pending.abort();
        final CloudCall<LoginInfo> call = new CloudCall<>(() -> {
            pending = null;
            set(StatusCode.UNLOGIN, null);
        });
        pending = call;
        set(StatusCode.CONNECTING, null);
        return call.later(() -> {
            if (!NIMClient.isNetAvailable()) {
                finish(call, StatusCode.NET_BROKEN, 415, info);
                return;
            }
            set(StatusCode.LOGINING, null);
            call.later(() -> {
                String token = info.getToken();
                if (TextUtils.isEmpty(info.getAccount())) finish(call, StatusCode.UNLOGIN, 404, info);
                else if (TextUtils.isEmpty(token) || !token.equals(tokens.computeIfAbsent(info.getAccount(), a -> token)))
                    finish(call, StatusCode.PWD_ERROR, 302, info);
                else finish(call, StatusCode.LOGINED, 200, info);
            });
        });
    }

    public void logout() {
        if (pending != null) pending.abort();
        else set(StatusCode.UNLOGIN, null);
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    private void finish(CloudCall<LoginInfo> call, StatusCode s, int code, LoginInfo info) {
        pending = null;
        set(s, code == 200 ? info.getAccount() : null);
        call.done(code, info);
    }

    private void set(StatusCode s, String account) {
        this.status = s;
        this.account = account;
        NIMClient.getService(AuthServiceObserver.class).tell(s);
    }
}
