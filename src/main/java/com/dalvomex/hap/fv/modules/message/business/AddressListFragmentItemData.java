/*
 * Plain data holder for one item of the address book list: a display name, an image id, whether to
 * show an arrow, an org id, an Org object and an activity class. Each field is kept as set and
 * returned unchanged. Nothing here checks the fields or links them to each other.
 */
package com.dalvomex.hap.fv.modules.message.business;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * 通讯录item绑定数据
 */
public class AddressListFragmentItemData {


    /**
     * Starts at -1 rather than 0 until setOrgid is called.
     */
    private long orgid=-1;
    private String itemName;
    private boolean showArrow;
    private int itemImgID;
    private Class targetActivityClass;
    private Org org;

    public long getOrgid() {
        return orgid;
    }

    public void setOrgid(long orgid) {
        this.orgid = orgid;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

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

    public Org getOrg() {
        return org;
    }

    public void setOrg(Org org) {
        this.org = org;
    }
}
