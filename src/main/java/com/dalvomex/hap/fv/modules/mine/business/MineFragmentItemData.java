/*
 * Describes one item as an int image ID, a display name, a target class and a URL, with a getter
 * and setter for each. Nothing is set in a constructor, so any field stays 0 or null until its
 * setter runs.
 */
package com.dalvomex.hap.fv.modules.mine.business;

public class MineFragmentItemData {
    private int itemImgID;
    private String itemName;
    /**
     * Raw Class type, so any class can be stored here with no check of what it is.
     */
    private Class targetActivityClass;
    private String url;

    public int getItemImgID() {
        return itemImgID;
    }

    public void setItemImgID(int itemImgID) {
        this.itemImgID = itemImgID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Class getTargetActivityClass() {
        return targetActivityClass;
    }

    public void setTargetActivityClass(Class targetActivityClass) {
        this.targetActivityClass = targetActivityClass;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
