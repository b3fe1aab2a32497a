package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** Part of the NIM UIKit stand-in: where the UIKit gets an IM account's user info (null when unknown). */
public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
