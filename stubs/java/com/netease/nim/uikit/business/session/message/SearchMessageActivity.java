package com.netease.nim.uikit.business.session.message;

import android.content.Context;
import android.os.Bundle;

import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Stand-in for the NIM UIKit's search in one session: the button lists the session's messages holding the text,
 * newest first; a long press on one goes to the listener the app set (for every instance).
 */
public class SearchMessageActivity extends BaseMessageActivity {
    private static onListener listener;

    public interface onListener {
        void OnLongListener(IMMessage message, Context activity);
    }

    public static void start(Context context, String sessionId, SessionTypeEnum type) {
        start(context, SearchMessageActivity.class, sessionId, type, null);
    }

    public void setListener(onListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("搜索聊天记录");
        button.setText("搜索");
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null) listener.OnLongListener(items.get(position), this);
            return listener != null;
        });
    }

    @Override
    protected void load() {
    }

    @Override
    protected void onButton(String text) {
        items.clear();
        if (!text.isEmpty()) items.addAll(NIMClient.getService(MsgService.class).searchSessionBlock(text, sessionType, sessionId));
        adapter.notifyDataSetChanged();
    }
}
