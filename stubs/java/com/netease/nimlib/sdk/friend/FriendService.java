package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.CloudCall;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for NIM's FriendService: the logged-in account's notify flag per other account (on unless turned off).
 * Setting it needs a login, else it fails with code 408.
 */
public class FriendService {
    private final Set<String> muted = new HashSet<>();

    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        String me = NIMClient.getAccount();
        if (me == null) return new CloudCall<Void>().answer(408, null);
        if (notify) muted.remove(me + "\n" + account);
        else muted.add(me + "\n" + account);
        return new CloudCall<Void>().answer(200, null);
    }

    public boolean isNeedMessageNotify(String account) {
        return !muted.contains(NIMClient.getAccount() + "\n" + account);
    }
}
