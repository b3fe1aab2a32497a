package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the NIM UIKit's grouped result of a contact query, in group order. */
public class AbsContactDataList {
    private final List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }

    public static class Group {
        private final AbsContactItem head;
        private final List<AbsContactItem> items = new ArrayList<>();

        public Group(AbsContactItem head) {
            this.head = head;
        }

        /** The group's label row, or null. */
        public AbsContactItem getHead() {
            return head;
        }

        public List<AbsContactItem> getItems() {
            return items;
        }
    }
}
