/*
 * Holds one person from the organisation data plus selector state, and sorts by a pinyin key that
 * is built lazily. Only orgname and ischeck can be changed through setters.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.personselector.query.PinYin;

/**
 * 用户：服务器返回的人员信息，加上选择器中的勾选状态。
 */
public class User extends SuperEntity implements Comparable<User> {

    private static final long serialVersionUID = 1L;

    private long userid;
    private String username;
    private String cu_nick;
    private long orgid;
    private String orgname;
    private Integer cu_is_active; //1 已激活
    private String im_uuid;
    private String mobile;

    /**
     * 1 ticked, 0 not ticked, -1 not selectable.
     */
    private int ischeck;

    /**
     * transient, so it is dropped on serialization and rebuilt on the next compareTo.
     */
    private transient String sortKey;

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getCu_nick() {
        return cu_nick;
    }

    public long getOrgid() {
        return orgid;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public Integer getCu_is_active() {
        return cu_is_active;
    }

    public String getIm_uuid() {
        return im_uuid;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    /**
     * Prepares the key that the natural order sorts by: the name's pinyin, then the name.
     */
    public void initSort() {
        // A null username gives an empty key, which sorts before every non-empty key. The name is
        // appended after the pinyin so that names with the same pinyin still order by their
        // characters.
        sortKey = username == null ? "" : PinYin.of(username) + " " + username;
    }

    @Override
    public int compareTo(@NonNull User other) {
        // Builds a missing key on either side, so a list sorts correctly without calling initSort
        // first.
        if (sortKey == null) initSort();
        if (other.sortKey == null) other.initSort();
        return sortKey.compareTo(other.sortKey);
    }

    @Override
    public int getType() {
        // 2 marks a user row, following SuperEntity's codes.
        return 2;
    }
}
