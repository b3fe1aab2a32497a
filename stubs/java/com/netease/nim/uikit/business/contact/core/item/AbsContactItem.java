package com.netease.nim.uikit.business.contact.core.item;

/**
 * Stand-in for the NIM UIKit's contact-list item. Types: -1 group label, 1 contact, 2 team, 4 message-search record,
 * -3 "see more" row.
 */
public abstract class AbsContactItem {
    public abstract int getItemType();

    /** The group the item names for itself; null leaves it to the list's group strategy. */
    public String belongsGroup() {
        return null;
    }
}
