package com.netease.nim.uikit.api.model.contact;

import android.content.Context;

/** Part of the NIM UIKit stand-in: what the app does when a contact's avatar is tapped. */
public interface ContactEventListener {
    void onAvatarClick(Context context, String account);
}
