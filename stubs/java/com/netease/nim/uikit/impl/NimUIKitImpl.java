package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.contact.ContactEventListener;
import com.netease.nim.uikit.api.model.session.SessionInfoListener;
import com.netease.nim.uikit.api.model.user.IntoPersonCardActivityListener;

/** Stand-in for the NIM UIKit's listener registry: the app sets them, the UIKit's screens call them (null: none). */
public class NimUIKitImpl {
    private static ContactEventListener contactEventListener;
    private static IntoPersonCardActivityListener intoPersonCardActivityListener;
    private static SessionInfoListener sessionInfoListener;

    public static ContactEventListener getContactEventListener() {
        return contactEventListener;
    }

    public static void setContactEventListener(ContactEventListener l) {
        contactEventListener = l;
    }

    public static IntoPersonCardActivityListener getIntoPersonCardActivityListener() {
        return intoPersonCardActivityListener;
    }

    public static void setIntoPersonCardActivityListener(IntoPersonCardActivityListener l) {
        intoPersonCardActivityListener = l;
    }

    public static SessionInfoListener getSessionInfoListener() {
        return sessionInfoListener;
    }

    public static void setSessionInfoListener(SessionInfoListener l) {
        sessionInfoListener = l;
    }
}
