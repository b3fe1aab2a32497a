package com.netease.nim.uikit.api;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Stand-in for the NIM UIKit's entry point (the UIKit is not served): login through the NIM SDK stand-in, the account,
 * the user and team providers, and the chat screens. User names come from the provider the app sets (none: no names).
 */
public class NimUIKit {
    private static Context context;
    private static UserInfoProvider userInfoProvider = account -> null;
    private static final TeamProvider teamProvider = new TeamProvider();

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo info, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> f = NIMClient.getService(AuthService.class).login(info);
        f.setCallback(callback);
        return f;
    }

    /** The logged-in IM account (null when not logged in). */
    public static String getAccount() {
        return NIMClient.getAccount();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    /** Opens the chat with an account, at the anchor message when one is given. */
    public static void startP2PSession(Context c, String account, IMMessage anchor) {
        BaseMessageActivity.start(c, P2PMessageActivity.class, account, SessionTypeEnum.P2P, anchor);
    }

    /** Opens a team's chat, at the anchor message when one is given. */
    public static void startTeamSession(Context c, String teamId, IMMessage anchor) {
        BaseMessageActivity.start(c, TeamMessageActivity.class, teamId, SessionTypeEnum.Team, anchor);
    }

    /** A session's name: the team's name, or the user's name from the provider; else its id. */
    public static String getSessionName(String id, SessionTypeEnum type) {
        if (type == SessionTypeEnum.Team) {
            Team t = teamProvider.getTeamById(id);
            return t != null ? t.getName() : id;
        }
        UserInfo u = userInfoProvider.getUserInfo(id);
        return u != null && !TextUtils.isEmpty(u.getName()) ? u.getName() : id;
    }
}
