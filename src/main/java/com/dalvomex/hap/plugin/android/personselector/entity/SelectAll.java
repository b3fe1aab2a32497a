/*
 * Holds the flag that Org.computeSlectedChilds sets to 1 when every direct child org is fully
 * checked, and to 0 otherwise.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

/**
 * 全选与半选
 */
public class SelectAll extends SuperEntity {

    private static final long serialVersionUID = -1679212579155805099L;

    private int isSelectAll;

    public int getIsSelectAll() {
        return isSelectAll;
    }

    public void setIsSelectAll(int isSelectAll) {
        this.isSelectAll = isSelectAll;
    }

    @Override
    public int getType() {
        return 3;
    }
}
