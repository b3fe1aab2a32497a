package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionInfoListener;
import com.netease.nim.uikit.impl.NimUIKitImpl;

/** Stand-in for the NIM UIKit's chat with one account; its "聊天信息" button goes to the app's session-info listener. */
public class P2PMessageActivity extends BaseMessageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SessionInfoListener info = NimUIKitImpl.getSessionInfoListener();
        if (info == null) return;
        View v = findViewById(R.id.nim_info);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(view -> info.onSessionInfo(this, sessionId));
    }
}
