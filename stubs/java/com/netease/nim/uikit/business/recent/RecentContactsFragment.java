/*
 * Each change reloads the whole list with a blocking query on the main thread, and only
 * recent-contact changes are observed. The UIKit's list loads asynchronously and also follows
 * message status, deletions and user info. Rows here show no avatar or time.
 */
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM UIKit's conversation list: the logged-in account's sessions, newest first, each with its name,
 * the digest of its newest message (tips and attachments asked of the callback) and its unread count. It reloads on
 * every change the NIM SDK stand-in tells, and reports the unread total to the callback.
 */
public class RecentContactsFragment extends Fragment {
    private final List<RecentContact> items = new ArrayList<>();
    private final Observer<List<RecentContact>> observer = recent -> requestMessages(false);
    private RecentContactsCallback callback;
    private ArrayAdapter<RecentContact> adapter;

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<RecentContact>(getContext(), R.layout.nim_recent_item, R.id.nim_recent_name, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                RecentContact r = getItem(position);
                ((TextView) v.findViewById(R.id.nim_recent_name)).setText(NimUIKit.getSessionName(r.getContactId(), r.getSessionType()));
                ((TextView) v.findViewById(R.id.nim_recent_digest)).setText(digest(r));
                TextView unread = v.findViewById(R.id.nim_recent_unread);
                unread.setText(String.valueOf(r.getUnreadCount()));
                unread.setVisibility(r.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null) callback.onItemClick(items.get(position));
        });
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
        requestMessages(false);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
        adapter = null;
    }

    /** Reloads the list, at once or after the current turn of the main thread. */
    public void requestMessages(boolean delay) {
        if (delay) {
            // A delayed reload here only posts to the next main-thread turn, with no timed wait.
            new Handler(Looper.getMainLooper()).post(() -> requestMessages(false));
            return;
        }
        items.clear();
        items.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        if (adapter != null) adapter.notifyDataSetChanged();
        if (callback == null) return;
        int unread = 0;
        for (RecentContact r : items) unread += r.getUnreadCount();
        callback.onRecentContactsLoaded();
        callback.onUnreadCountChange(unread);
    }

    private String digest(RecentContact r) {
        String d = null;
        if (callback != null && r.getMsgType() == MsgTypeEnum.tip) d = callback.getDigestOfTipMsg(r);
        else if (callback != null && r.getAttachment() != null) d = callback.getDigestOfAttachment(r, r.getAttachment());
        return d != null ? d : !TextUtils.isEmpty(r.getContent()) ? r.getContent() : "[消息]";
    }
}
