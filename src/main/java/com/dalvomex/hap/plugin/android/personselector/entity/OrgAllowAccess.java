/*
 * Carries the organisation list and the user list with their version strings. Serializing it also
 * serializes every Org and User in the lists.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 组织架构数据：机构树、用户列表（各带 orgid）与两者的版本号。
 */
public class OrgAllowAccess implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Org> orgs;
    private ArrayList<User> users;
    /**
     * The two versions have getters but no setters in this class.
     */
    private String orgVersion;
    private String userVersion;

    public ArrayList<Org> getOrgs() {
        return orgs;
    }

    public void setOrgs(ArrayList<Org> orgs) {
        this.orgs = orgs;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public String getOrgVersion() {
        return orgVersion;
    }

    public String getUserVersion() {
        return userVersion;
    }
}
