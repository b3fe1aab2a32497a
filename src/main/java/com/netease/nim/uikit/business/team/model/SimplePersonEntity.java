/*
 * Serializable bean for one row of the simple person selector. Type 2 rows carry a person's id and
 * name, and check holds the tick that SimplePersonSelectorActivity reads when the user confirms.
 */
package com.netease.nim.uikit.business.team.model;

import java.io.Serializable;

/**
 * 简单人员选择的一行：type 1 为全选，2 为一个人员(id、名字)；check 为是否选中。
 */
public class SimplePersonEntity implements Serializable {

    /**
     * SimplePersonSelectorActivity returns ids only for rows with type 2.
     */
    private int type;
    private String id;
    private String name;
    private boolean check;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
