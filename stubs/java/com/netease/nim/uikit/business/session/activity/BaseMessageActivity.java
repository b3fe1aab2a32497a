/*
 * Shows a session's messages in a plain two-line list, sender name over textOf(message), so a
 * custom message shows only a fixed label. The NIM UIKit instead draws each message type through
 * its own view holder inside a message fragment, and this stub does not.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the NIM UIKit stand-in: a session's chat screen, a title bar (the session's name), its messages in order
 * (sender, then text), from the anchor message on when one is given, and a text box whose button sends a text message
 * through the NIM SDK stand-in. Opening it reads the session; a cleared history empties it. Extras: "account" the
 * session id, "type" its SessionTypeEnum, "anchor" an IMMessage.
 */
public abstract class BaseMessageActivity extends UI {
    public static final String EXTRA_ACCOUNT = "account", EXTRA_TYPE = "type", EXTRA_ANCHOR = "anchor";
    protected final List<IMMessage> items = new ArrayList<>();
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected Toolbar toolbar;
    protected ListView list;
    protected EditText input;
    protected Button button;
    protected ArrayAdapter<IMMessage> adapter;
    private final MessageListPanelHelper.LocalMessageObserver clearObserver = account -> {
        if (account.equals(sessionId)) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    };

    public static void start(Context c, Class<? extends BaseMessageActivity> screen, String sessionId, SessionTypeEnum type, IMMessage anchor) {
        Intent i = new Intent(c, screen).putExtra(EXTRA_ACCOUNT, sessionId).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ANCHOR, anchor);
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE);
        toolbar = setToolBar(R.id.nim_toolbar, new NimToolBarOptions());
        toolbar.setTitle(NimUIKit.getSessionName(sessionId, sessionType));
        list = findViewById(R.id.nim_list);
        input = findViewById(R.id.nim_input);
        button = findViewById(R.id.nim_button);
        adapter = new ArrayAdapter<IMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                IMMessage m = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(NimUIKit.getSessionName(m.getFromAccount(), SessionTypeEnum.P2P));
                ((TextView) v.findViewById(android.R.id.text2)).setText(textOf(m));
                return v;
            }
        };
        list.setAdapter(adapter);
        button.setOnClickListener(v -> onButton(input.getText().toString().trim()));
        load();
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    @Override
    protected void onDestroy() {
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false);
        super.onDestroy();
    }

    protected void load() {
        List<IMMessage> all = NIMClient.getService(MsgService.class).queryMessageListBlock(sessionId, sessionType);
        IMMessage anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_ANCHOR);
        int from = 0;
        for (int i = 0; anchor != null && i < all.size(); i++) if (all.get(i).getUuid().equals(anchor.getUuid())) from = i;
        items.addAll(all.subList(from, all.size()));
        adapter.notifyDataSetChanged();
    }

    /** Sends the text; on success it joins the list and the box empties. */
    protected void onButton(String text) {
        // An empty or blank entry sends nothing. A message joins the list only once its send
        // returns code 200. The NIM UIKit adds a sent message at once and then marks its status,
        // unlike this stub.
        if (text.isEmpty()) return;
        final IMMessage m = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        NIMClient.getService(MsgService.class).sendMessage(m).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code != 200) {
                    Toast.makeText(BaseMessageActivity.this, "发送失败,错误码:" + code, Toast.LENGTH_SHORT).show();
                    return;
                }
                items.add(m);
                adapter.notifyDataSetChanged();
                input.setText("");
            }
        });
    }

    /** A text's words; a tip's remote extension "content"; a custom message's kind. */
    public static String textOf(IMMessage m) {
        Map<String, Object> ext = m.getRemoteExtension();
        if (m.getMsgType() == MsgTypeEnum.tip && ext != null && ext.get("content") != null) return String.valueOf(ext.get("content"));
        return m.getMsgType() == MsgTypeEnum.custom ? "[自定义消息]" : m.getContent();
    }
}
