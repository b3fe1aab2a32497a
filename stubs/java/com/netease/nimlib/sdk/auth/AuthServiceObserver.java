package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NIM's AuthServiceObserver: tells its observers every change of the online status. */
public class AuthServiceObserver {
    private final List<Observer<StatusCode>> observers = new ArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    void tell(StatusCode code) {
        for (Observer<StatusCode> o : new ArrayList<>(observers)) o.onEvent(code);
    }
}
