/*
 * Binds one contact-list row, choosing the layout by contact type. A friend row shows name text in
 * the head, a shortened organisation name, the display name, an activation badge, and message and
 * call buttons. Any other contact is treated as a team: it gets a group avatar, its name with the
 * member count, and all friend-only views hidden. inflate must run before refresh, because it
 * assigns every view field that refresh touches. All clicks go to one listener held in a static
 * field, so calling setListener on any holder replaces the listener for every holder.
 */
package com.dalvomex.hap.fv.im.business;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.plugin.android.personselector.custom.HeadView;
import com.dalvomex.hap.plugin.android.personselector.utils.NameUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.team.model.Team;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {

    protected RelativeLayout headLayout;
    protected HeadView head;
    protected TextView name;
    protected TextView desc;
    private TextView contacts_company;
    private TextView contacts_na;
    private TextView contacts_names;
    private TextView tv_active;
    private ImageView iv_call;
    private ImageView iv_persion_msg;
    /**
     * Static, so it is shared by all rows and the last setListener call wins; while it is null,
     * every click handler below does nothing beyond the analytics call.
     */
    private static onListener listeners;

    public ContactHolder() {}

    public void setListener(ContactHolder.onListener listener) {
        this.listeners = listener;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, final int position, final ContactItem item) {

        IContact contact = item.getContact();
        if (contact.getContactType() == IContact.Type.Friend) {
            head.setBackground(null);
            head.setText(NameUtil.getName(contact.getDisplayName()));
            String orgName = contact.getOrgName();
            // Names longer than 10 characters keep their first 10 characters plus "...", so a
            // 14-character name is shown as 13 characters; null or short names are passed through
            // unchanged.
            if (orgName != null && orgName.length() > 10) {
                String org = orgName.substring(0, 10);
                orgName = org + "...";
                contacts_company.setText(orgName);
            } else {
                contacts_company.setText(orgName);
            }
            contacts_names.setText(contact.getDisplayName());
            // Makes the friend-only views visible again in case this row last showed a team; the
            // badge made visible here is then decided by the block below.
            setVisible();
            Integer is_active = contact.getIs_active();
            if (Constant.isShowIM()) {
                // With IM shown, only an is_active value of exactly 1 hides the badge, while null
                // or any other number shows it; with IM not shown, the badge is always hidden.
                if (is_active == null) {
                    tv_active.setVisibility(View.VISIBLE);
                } else if (is_active == 1) {
                    tv_active.setVisibility(View.GONE);
                } else {
                    tv_active.setVisibility(View.VISIBLE);
                }
            } else {
                tv_active.setVisibility(View.GONE);
            }

            iv_persion_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (listeners != null) {//聊天
                        // The contact ID string is parsed with Long.valueOf, so an ID that is not
                        // a decimal number throws NumberFormatException inside the click.
                        listeners.OnMessageListener(Long.valueOf(contact.getContactId()));
                    }
                }
            });

            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (listeners != null) {//打电话
                        listeners.OnCallListener(Long.valueOf(contact.getContactId()));
                    }
                }
            });

            name.setText(contact.getDisplayName());
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // The team is looked up by the contact ID only to read its member count for the title
            // below.
            Team team = NimUIKit.getTeamProvider().getTeamById(contact.getContactId());

            head.setText("");
            boolean isSenior = false;
            if (isSenior) {
                head.setBackgroundResource(R.mipmap.nim_avatar_group_senior);
            } else {
                head.setBackgroundResource(R.mipmap.nim_avatar_group);
            }
            setGone();
            name.setPadding(0, 40, 0, 0);
            // For example, a team named Sales with 12 members is shown as "Sales(12)"; middle
            // ellipsizing keeps the count at the end visible when the name is too long.
            name.setText(contact.getDisplayName() + "(" + team.getMemberCount() + ")");
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        }

        // A head tap is forwarded only for friend rows, and only when the UIKit contact event
        // listener is registered as well as our own listener; it passes the ID as a string,
        // unparsed.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (contact.getContactType() == IContact.Type.Friend && NimUIKitImpl.getContactEventListener() != null) {
                    if (listeners != null) {
                        listeners.OnHeadListener(item.getContact().getContactId());
                    }
                }
            }
        });
    }

    /**
     * Shows the six friend-only views together; setGone below is its exact inverse over the same
     * six views.
     */
    private void setVisible() {
        contacts_company.setVisibility(View.VISIBLE);
        contacts_na.setVisibility(View.VISIBLE);
        contacts_names.setVisibility(View.VISIBLE);
        iv_call.setVisibility(View.VISIBLE);
        iv_persion_msg.setVisibility(View.VISIBLE);
        tv_active.setVisibility(View.VISIBLE);
    }

    private void setGone() {
        contacts_company.setVisibility(View.GONE);
        contacts_na.setVisibility(View.GONE);
        contacts_names.setVisibility(View.GONE);
        iv_call.setVisibility(View.GONE);
        iv_persion_msg.setVisibility(View.GONE);
        tv_active.setVisibility(View.GONE);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.nim_contacts_item, null);
        headLayout = view.findViewById(R.id.head_layout);
        head = view.findViewById(R.id.contacts_item_head);
        name = view.findViewById(R.id.contacts_name);
        contacts_company = view.findViewById(R.id.contacts_company);
        contacts_na = view.findViewById(R.id.contacts_na);
        contacts_names = view.findViewById(R.id.contacts_names);
        tv_active= view.findViewById(R.id.tv_active);
        iv_call = view.findViewById(R.id.iv_call);
        iv_persion_msg = view.findViewById(R.id.iv_persion_msg);
        return view;
    }

    /**
     * The head callback receives the raw string ID, while the message and call callbacks receive
     * the ID parsed to a Long.
     */
    public interface onListener {
        void OnHeadListener(String contactId);

        void OnMessageListener(Long contactId);

        void OnCallListener(Long contactId);
    }
}
