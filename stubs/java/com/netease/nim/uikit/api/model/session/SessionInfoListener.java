package com.netease.nim.uikit.api.model.session;

import android.content.Context;

/** Part of the NIM UIKit stand-in: what the app shows for a P2P chat's "聊天信息" button. */
public interface SessionInfoListener {
    void onSessionInfo(Context context, String account);
}
