/*
 * Names match only as a case-ignored substring, where the UIKit's provider also matches by pinyin.
 * Type 1 rows come from the user list passed in, not from the SDK's friend data.
 */
package com.netease.nim.uikit.business.contact.core.provider;

import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.UserContactHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM UIKit's contact provider, for the asked item types: 1 the given users, 2 the logged-in
 * account's teams (both by a part of the name, case ignored; all for no query), 4 the sessions whose messages hold
 * the query (none for no query).
 */
public class ContactDataProvider implements IContactDataProvider {
    private final List<User> users;
    private final int[] types;

    public ContactDataProvider(List<User> users, int[] types) {
        this.users = users;
        this.types = types;
    }

    @Override
    public List<AbsContactItem> provide(TextQuery query) {
        String q = query == null ? null : query.text;
        List<AbsContactItem> items = new ArrayList<>();
        for (int type : types) {
            if (type == 1 && users != null) {
                for (User u : users) if (matches(u.getUsername(), q)) items.add(new ContactItem(UserContactHelper.makeContactFromUserInfo(u), 1));
            } else if (type == 2) {
                for (Team t : NIMClient.getService(TeamService.class).queryTeamListBlock()) if (matches(t.getName(), q)) items.add(new ContactItem(teamContact(t), 2));
            } else if (type == 4 && q != null) {
                for (MsgIndexRecord r : NIMClient.getService(MsgService.class).searchAllSessionBlock(q)) items.add(new MsgItem(r));
            }
        }
        return items;
    }

    private static boolean matches(String name, String q) {
        return q == null || name != null && name.toLowerCase().contains(q.toLowerCase());
    }

    private static IContact teamContact(final Team t) {
        return new IContact() {
            public String getContactId() {
                return t.getId();
            }

            public int getContactType() {
                return Type.Team;
            }

            public String getDisplayName() {
                return t.getName();
            }

            public int getIs_active() {
                return 0;
            }

            public String getOrgName() {
                return null;
            }
        };
    }
}
