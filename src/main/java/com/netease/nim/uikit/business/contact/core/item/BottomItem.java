/*
 * Contact-list row model holding a display text and a type tag, reported under the fixed item type
 * -3 and with no group.
 */
package com.netease.nim.uikit.business.contact.core.item;

public class BottomItem extends AbsContactItem {

    private final String text;
    private String type;

    public BottomItem(String text, String type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public int getItemType() {
        // item type of the "see more" bottom row
        return -3;
    }

    @Override
    public String belongsGroup() {
        // Returns null, so this row claims no group key of its own.
        return null;
    }

    public final String getText() {
        return text;
    }

    public final String getType() {
        return type;
    }
}
