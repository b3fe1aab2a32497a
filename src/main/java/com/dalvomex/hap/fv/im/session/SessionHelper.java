/*
 * Connects the NetEase UIKit to this app's own screens and user data. init must run once before
 * the UIKit needs these hooks. It installs one person-card listener, which reaches a card from a
 * User, a user id, an IM account or a message's sender. The same init routes contact taps through
 * that listener, sends the chat info request to MessageInfoActivity, and supplies display names.
 * Names and cards come from the person selector's cached users for the signed-in user and tenant,
 * so none are found while nobody is signed in.
 */
package com.dalvomex.hap.fv.im.session;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.im.session.activity.MessageInfoActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.ui.PersonCardActivity;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionInfoListener;
import com.netease.nim.uikit.api.model.user.IntoPersonCardActivityListener;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * Opens the IM chats and the person card, and hands the UIKit the app's listeners: a person's card for an avatar or
 * a chat's header, the P2P chat's info screen, and user names from the person selector's cached users.
 */
public class SessionHelper {

    public static void init() {
        // One listener object, kept final so the contact-event lambda below can reuse its
        // IM-account path.
        final IntoPersonCardActivityListener card = new IntoPersonCardActivityListener() {
            @Override
            public void intoPersonCardActivityByUser(Context context, User user) {
                startPersonCardActivity(context, user);
            }

            @Override
            public void intoPersonCardActivityByUserid(Context context, long userid) {
                // Passes a null IM account, so findUser compares only user ids.
                open(context, findUser(null, userid));
            }

            @Override
            public void intoPersonCardActivityByIMid(Context context, String imid) {
                open(context, findUser(imid, 0));
            }

            @Override
            public void intoPersonCardActivityByMessage(Context context, IMMessage message) {
                // A message resolves to a card through its sender's IM account.
                intoPersonCardActivityByIMid(context, message.getFromAccount());
            }

            // Shows a toast instead of opening an empty card when no cached user matches.
            private void open(Context context, User user) {
                if (user == null) {
                    Toast.makeText(context, "未获取到该联系人信息", Toast.LENGTH_SHORT).show();
                } else {
                    startPersonCardActivity(context, user);
                }
            }
        };
        NimUIKitImpl.setIntoPersonCardActivityListener(card);
        // A tap on a contact is treated like an IM-account lookup, so it opens the same card or
        // shows the same toast.
        NimUIKitImpl.setContactEventListener((context, account) -> card.intoPersonCardActivityByIMid(context, account));
        NimUIKitImpl.setSessionInfoListener(new SessionInfoListener() {
            @Override
            public void onSessionInfo(Context context, String account) {
                MessageInfoActivity.startActivity(context, account);
            }
        });
        // Returns null for an account with no cached user, so the UIKit gets no name for it.
        // Otherwise the name is the cached user's username.
        NimUIKit.setUserInfoProvider(account -> {
            final User user = findUser(account, 0);
            return user == null ? null : new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    return user.getUsername();
                }
            };
        });
    }

    public static void startP2PSession(Context context, String account) {
        // A null anchor opens the chat without jumping to a particular message.
        startP2PSession(context, account, null);
    }

    /** Opens the chat with an account, at the anchor message when one is given. */
    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        NimUIKit.startP2PSession(context, account, anchor);
    }

    public static void startTeamSession(Context context, String teamId) {
        startTeamSession(context, teamId, null);
    }

    public static void startTeamSession(Context context, String teamId, IMMessage anchor) {
        NimUIKit.startTeamSession(context, teamId, anchor);
    }

    public static void startPersonCardActivity(Context context, User user) {
        Intent intent = new Intent(context, PersonCardActivity.class);
        // The User goes in under the PersonCardActivity class name as the extra key.
        intent.putExtra(PersonCardActivity.class.getName(), user);
        context.startActivity(intent);
    }

    /** The logged-in user's cached user with this IM account (any case), or else with this user id; null if none. */
    private static User findUser(String imAccount, long userid) {
        LoginInfo info = AppData.getInstance().getLoginInfo();
        // Not signed in means no cache key can be built, so the lookup finds nothing.
        if (info == null) return null;
        // The cache is keyed by the signed-in user's id and tenant id, both as strings.
        List<User> users = PersonSlector.getUserListFromCache(info.getUserVO().getUserid().toString(), info.getTenantVO().getTenantid().toString());
        if (users == null) return null;
        for (User user : users) {
            // A non-null IM account compares only im_uuid, ignoring case, and a null one compares
            // only userid. The first match wins. For example, "ABC" matches a user whose im_uuid
            // is "abc".
            if (imAccount != null ? imAccount.equalsIgnoreCase(user.getIm_uuid()) : user.getUserid() == userid) return user;
        }
        return null;
    }
}
