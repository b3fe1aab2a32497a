package com.netease.nim.uikit.business.contact.core.model;

/** Stand-in for the NIM UIKit's contact, with this app's activity flag and organisation. */
public interface IContact {
    interface Type {
        int Friend = 1;
        int Team = 2;
    }

    String getContactId();

    int getContactType();

    String getDisplayName();

    int getIs_active();

    String getOrgName();
}
