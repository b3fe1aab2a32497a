/*
 * Shows the search hits from one IM session and opens a chat at a tapped hit. start puts a
 * MsgIndexRecord in the intent. onCreate reads it back, titles the screen with the session's name
 * and searches that session for the record's query. Each hit is listed with its sender's name and
 * content, and tapping a row reopens the session, anchored at that message.
 */
package com.dalvomex.hap.fv.im.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

/**
 * 某个会话中搜索到的全部聊天记录；点击一条，打开该会话并定位到这条消息。
 */
public class GlobalSearchDetailActivity extends UI implements AdapterView.OnItemClickListener {

    private static final String EXTRA_RECORD = "EXTRA_RECORD";

    private MsgIndexRecord record;
    private List<IMMessage> messages;

    public static void start(Context context, MsgIndexRecord record) {
        Intent intent = new Intent(context, GlobalSearchDetailActivity.class);
        intent.putExtra(EXTRA_RECORD, record);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search_detail);
        // Relies on the extra that start puts in; the title and search below both read from this
        // record.
        record = (MsgIndexRecord) getIntent().getSerializableExtra(EXTRA_RECORD);
        ((TextView) findViewById(R.id.base_title)).setText(NimUIKit.getSessionName(record.getSessionId(), record.getSessionType()));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The result list is kept in a field so that onItemClick can map a row position straight
        // back to its message.
        messages = NIMClient.getService(MsgService.class).searchSessionBlock(record.getQuery(), record.getSessionType(), record.getSessionId());
        ListView list = findViewById(R.id.searchResultList);
        // ArrayAdapter would write each message's toString into text1. getView overwrites text1
        // with the sender and text2 with the content.
        list.setAdapter(new ArrayAdapter<IMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                IMMessage m = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(NimUIKit.getSessionName(m.getFromAccount(), SessionTypeEnum.P2P));
                ((TextView) v.findViewById(android.R.id.text2)).setText(m.getContent());
                return v;
            }
        });
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IMMessage message = messages.get(position);
        // Only P2P and Team sessions open; a tap on a hit from any other session type does
        // nothing.
        if (record.getSessionType() == SessionTypeEnum.P2P) {
            SessionHelper.startP2PSession(this, record.getSessionId(), message);
        } else if (record.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(this, record.getSessionId(), message);
        }
    }
}
