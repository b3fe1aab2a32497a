package com.netease.nim.uikit.business.contact.core.item;

/** Stand-in for the NIM UIKit's group label row. */
public class LabelItem extends AbsContactItem {
    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return -1;
    }
}
