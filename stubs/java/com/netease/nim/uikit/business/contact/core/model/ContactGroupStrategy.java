package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NIM UIKit's grouping of a contact list: groups by key, in their order, each under its title (an
 * empty title shows no label). An item of no known group goes to "?".
 */
public abstract class ContactGroupStrategy {
    final Map<String, Integer> orders = new HashMap<>();
    final Map<String, String> titles = new HashMap<>();

    public void add(String key, int order, String title) {
        orders.put(key, order);
        titles.put(key, title);
    }

    public abstract String belongs(AbsContactItem item);
}
