package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NIM's MsgServiceObserve: tells its observers the logged-in account's recent contacts on each change. */
public class MsgServiceObserve {
    private final List<Observer<List<RecentContact>>> observers = new ArrayList<>();

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    void tell(List<RecentContact> recent) {
        for (Observer<List<RecentContact>> o : new ArrayList<>(observers)) o.onEvent(recent);
    }
}
