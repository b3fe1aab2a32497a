/*
 * Rows here are two plain text lines with no avatar, time or highlighted match, unlike the UIKit's
 * message-search row.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

/** Stand-in for the NIM UIKit's message-search row: the session's name, then its one hit or the number of hits. */
public class MsgHolder extends AbsContactViewHolder<MsgItem> {
    private TextView name;
    private TextView desc;

    @Override
    public View inflate(LayoutInflater inflater) {
        View v = inflater.inflate(android.R.layout.simple_list_item_2, null);
        name = v.findViewById(android.R.id.text1);
        desc = v.findViewById(android.R.id.text2);
        return v;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, MsgItem item) {
        MsgIndexRecord r = item.getRecord();
        name.setText(NimUIKit.getSessionName(r.getSessionId(), r.getSessionType()));
        desc.setText(r.getCount() > 1 ? r.getCount() + "条相关聊天记录" : r.getMessage().getContent());
    }
}
