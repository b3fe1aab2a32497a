package com.netease.nim.uikit.business.session.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Stand-in for the NIM UIKit's chat history: all the session's messages in order, no text box. */
public class MessageHistoryActivity extends BaseMessageActivity {
    public static void start(Context context, String account, SessionTypeEnum type) {
        start(context, MessageHistoryActivity.class, account, type, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("聊天记录");
        findViewById(R.id.nim_input_bar).setVisibility(View.GONE);
    }
}
