/*
 * A node in the organization tree used by the person selector, holding child orgs and users.
 * Recursive compute methods store counts at every level: total users, active users, descendant
 * orgs, selected users and fully selected child orgs. computeSelectedUsers turns selection counts
 * into a tri-state checkState. The checkAll/checkNull and select*On* methods push state down the
 * tree and collect the users or orgs they touched into caller-supplied lists. Selection fields are
 * transient, so serialization keeps only the tree and the stored counts. The static isExit flag is
 * shared by every instance and steers addUserToOrg.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.personselector.annotation.CheckState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 机构param参数
 */
public class Org extends SuperEntity {

    private static final long serialVersionUID = 4164075616541461261L;

	/**
	 * Matched by addUserToOrg, getLoginPersonOrg and getNavigationOrgs. The root built by
	 * DataManager.getOrg uses -1.
	 */
	private long orgid;
    private String orgcode;
    private String orgname;
    private String org_type;//机构类型 Tag 标签机构 Ou 部门 Company 公司

    /**
     * Set by computeUserCount, and used by computeSelectedUsers when inactive users may be
     * selected.
     */
    private int userCount;//机构下用户数量（包含子机构）
    /**
     * Accumulated by computeActiveUserCount, and used by computeSelectedUsers and checkAll when
     * inactive users may not be selected.
     */
    private int activeUserCount;//机构下激活用户数量（包含子机构）
    private transient int selectedUsers;//机构下已选用户数量（包含子机构）
    private int childCount;//子机构数量  判断机构是否有子机构，并进入下一级页面
    private transient int selectedChilds;//被选中的子机构的数量
    private transient SelectAll selectAll;//全选再选中


    private ArrayList<Org> children;//子机构
    private ArrayList<User> users;//机构下用户

    /**
     * Holds CHECKNULL (0), CHECKALL (1) or CHECKPART (-1).
     */
    private transient int checkState = CHECKNULL;//全选或者半选或者全不选，在选择器初始化时使用及组装选中人员时会变化

    public static final transient int CAN_SELECT_NOTACTIVE = 1;//可以选择无效用户
    public static final transient int NOT_CAN_SELECT_NOTACTIVE = 0;//不能选择无效用户

    /**
     * Static, so one value is shared by every Org. addUserToOrg does nothing while it is 1, so
     * callers set it to 0 before placing each user.
     */
    public static int isExit = 0;

    /**
     * 全选与半选（标志位）
     */
    public static final int CHECKPART = -1;//半选

    public static final int CHECKALL = 1;//全选

    public static final int CHECKNULL = 0;//全不选

    /**
     * selectAll starts non-null with flag 0, so computeSlectedChilds can set it without a null
     * check unless setSelectAll replaces it.
     */
    public Org() {
        selectAll = new SelectAll();
        selectAll.setIsSelectAll(0);
    }

    public @CheckState int getCheckState() {
        return checkState;
    }

    public void setCheckState(@CheckState int checkState) {
        this.checkState = checkState;
    }

    public String getOrg_type() {
        return org_type;
    }

    public void setOrg_type(String org_type) {
        this.org_type = org_type;
    }

    public SelectAll getSelectAll() {
        return selectAll;
    }

    public void setSelectAll(SelectAll selectAll) {
        this.selectAll = selectAll;
    }

    public ArrayList<Org> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Org> children) {
        this.children = children;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getActiveUserCount() {
        return activeUserCount;
    }

    public void setActiveUserCount(int activeUserCount) {
        this.activeUserCount = activeUserCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getSelectedChilds() {
        return selectedChilds;
    }

    public void setSelectedChilds(int selectedChilds) {
        this.selectedChilds = selectedChilds;
    }

    /**
     * 跟据子机构数量和用户数量，计算机构下用户总数量
     *
     * @return
     */
    public int computeUserCount() {
        // Reset first so repeated calls don't accumulate. Own users plus every child's recursive
        // total, stored at each level: 2 users and children with 3 and 4 gives 9.
        userCount = 0;
        if (users != null && users.size() > 0)
            userCount = users.size();
        if (children != null && children.size() > 0)
            for (Org org : children) {
                userCount += org.computeUserCount();
            }
        return userCount;
    }

    /**
     * 计算机构下激活用户数量
     *
     * @return
     */
    public int computeActiveUserCount() {
        // Computes only while the value is 0 and otherwise returns the stored value, so repeated
        // calls don't double-count. An org with no active users walks its subtree again on every
        // call. Users not marked active get ischeck -1. Example: 3 users, 2 active, plus a child
        // with 1 active gives 3.
        if (activeUserCount == 0) {
            if (users != null && users.size() > 0) {
                for (User user : users) {
                    if (user.getCu_is_active() != null && user.getCu_is_active() == 1) {
                        activeUserCount++;
                    } else {
                        user.setIscheck(-1);
                    }
                }
            }
            if (children != null && children.size() > 0) {
                for (Org org : children) {
                    activeUserCount += org.computeActiveUserCount();
                }
            }
        }
        return activeUserCount;
    }

    /**
     * 计算已选用户数量
     *
     * @return
     */
    public int computeSelectedUsers(int canSelectNotActive) {

        // Counts users with ischeck 1 across the subtree, then derives checkState. userCount or
        // activeUserCount must be computed beforehand. Example: activeUserCount 5 with 5 selected
        // gives CHECKALL, and 3 selected gives CHECKPART. A mode other than 0 or 1 leaves the
        // state unchanged when any user is selected.
        selectedUsers = 0;
        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (user.getIscheck() == 1) {
                    selectedUsers++;
                }
            }
        }

        if (children != null && children.size() > 0) {
            for (Org org : children) {
                selectedUsers += org.computeSelectedUsers(canSelectNotActive);
            }
        }

        if (selectedUsers == 0) {
            setCheckState(CHECKNULL);
        } else {
            if (canSelectNotActive == Org.CAN_SELECT_NOTACTIVE) {
                if (selectedUsers == userCount) {
                    setCheckState(CHECKALL);
                } else {
                    setCheckState(CHECKPART);
                }
            } else if(canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE){
                if (selectedUsers == activeUserCount) {
                    setCheckState(CHECKALL);
                } else {
                    setCheckState(CHECKPART);
                }
            }
        }
        return selectedUsers;
    }

    /**
     * 用户列表变全选
     */
    public void checkAll(@NonNull List<User> addUserList, int canSelectNotActive) {
        // Marks selectable users 1 and appends them to addUserList without checking for entries
        // already there. Under NOT_CAN_SELECT_NOTACTIVE inactive users get -1 and are not added.
        // selectedUsers takes the precomputed count only when this org has its own users, while
        // the state becomes CHECKALL in every case before recursing.
        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE) {
                    if (user.getCu_is_active() != null && user.getCu_is_active() == 1) {
                        user.setIscheck(1);
                        addUserList.add(user);
                    } else {
                        user.setIscheck(-1);
                    }
                } else {
                    user.setIscheck(1);
                    addUserList.add(user);
                }

            }
            if (canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE) {
                selectedUsers = activeUserCount;
            } else {
                selectedUsers = userCount;
            }
        }
        setCheckState(CHECKALL);
        if (children != null && children.size() > 0)
            for (Org org : children) {
                org.checkAll(addUserList, canSelectNotActive);
            }
    }

    /**
     * 用户列表变全不选
     */
    public void checkNull(@NonNull List<User> removeUserList, int canSelectNotActive) {
        // Mirrors checkAll. Selectable users go to 0 and into removeUserList, and inactive users
        // stay at -1 when they may not be selected. Each child's selectedUsers is zeroed again
        // after its own recursion.
        setSelectedUsers(0);
        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE) {
                    if (user.getCu_is_active() != null && user.getCu_is_active() == 1) {
                        user.setIscheck(0);
                        removeUserList.add(user);
                    } else {
                        user.setIscheck(-1);
                    }
                } else {
                    user.setIscheck(0);
                    removeUserList.add(user);
                }
            }
        }
        setCheckState(CHECKNULL);
        if (children != null && children.size() > 0)
            for (Org org : children) {
                org.checkNull(removeUserList, canSelectNotActive);
                org.setSelectedUsers(0);
            }
    }


    /**
     * 将用户放入对应的机构中
     *
     * @param u
     */
    public void addUserToOrg(User u) {
        // Depth-first search for the org with the user's orgid. When isExit is 1 every remaining
        // call returns at once, so the user is added once, at the first match.
        if (isExit == 1) {
            //当前用户所属机构存在
        } else {

            if (u != null) {

                if (u.getOrgid() == getOrgid()) {   //u.orgid  除了通讯录之外，有值

                    if (users == null) {
                        users = new ArrayList<User>();
                    }
                    // The user takes this org's name. initSort runs before Collections.sort, which
                    // orders users by User's own comparison.
                    u.setOrgname(getOrgname());
                    users.add(u);

                    u.initSort();

                    Collections.sort(users);

                    isExit = 1;


                } else {

                    if (children != null && children.size() > 0) {
                        for (Org c : children) {
                            c.addUserToOrg(u);
                        }
                    }
                }

            }


        }
    }


    public int getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(int selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public long getOrgid() {
        return orgid;
    }

    public void setOrgid(long orgid) {
        this.orgid = orgid;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }


    /**
     * Adapters switch on this value to tell org rows from other rows.
     */
    @Override
    public int getType() {
        return 1;
    }


    public int computeChildCount() {
        // Counts descendants at every depth and stores the count at each level: 2 children, one
        // having 3 sub-orgs, gives 2 + 3 = 5.
        int count = 0;
        if (getChildren() != null && getChildren().size() > 0) {
            count += getChildren().size();
            for (Org child : getChildren()) {
                count += child.computeChildCount();
            }
        }
        setChildCount(count);
        return count;
    }

    /**
     * 已选下一级机构
     *
     * @return
     */
    public int computeSlectedChilds() {
        // Counts fully checked orgs at every depth below this one and reads checkState, so
        // selection state must already be set. The selectAll flag becomes 1 only when every direct
        // child is CHECKALL. With no children the flag stays untouched and the count is 0.
        int count = 0;
        boolean isCheckedAll = true;
        if (getChildren() != null && getChildren().size() > 0) {
            for (Org child : getChildren()) {
                if (child.getCheckState() == Org.CHECKALL) {
                    count += 1;
                } else {
                    isCheckedAll = false;
                }
                count += child.computeSlectedChilds();//计算子机构的下级已选机构数量
            }
            if (isCheckedAll) {
                selectAll.setIsSelectAll(1);
            } else {
                selectAll.setIsSelectAll(0);
            }
        }
        setSelectedChilds(count);
        return count;
    }


    /**
     * 控制子机构变全选
     */
    public void selectOnClose(List<Org> orgs) {
        //该机构为未选择状态
        setCheckState(CHECKALL);
        // Marks and collects only this org; descendants keep their state.
        orgs.add(this);

    }

    /**
     * Pre-order walk that marks and collects every descendant. This org is included only when
     * isContainSelf is true, and each child is always included.
     */
    public void selectOnOpen(List<Org> orgs, boolean isContainSelf) {
        if (isContainSelf) {
            //为半选状态变全选
            setCheckState(CHECKALL);
            orgs.add(this);
        }
        if (getChildren() != null && getChildren().size() > 0) {
            for (Org child : getChildren()) {
                child.selectOnOpen(orgs, true);
            }
        }
    }

    /**
     * Marks and collects only this org as CHECKNULL; descendants are untouched.
     */
    public void selectNullOnClose(List<Org> orgs) {
        //该机构为全选状态或半选状态
        setCheckState(CHECKNULL);
        orgs.add(this);

    }

    /**
     * Mirror of selectOnOpen that sets CHECKNULL across the subtree.
     */
    public void selectNullOnOpen(List<Org> orgs, boolean isContainSelf) {
        if (isContainSelf) {
            setCheckState(CHECKNULL);
            orgs.add(this);
        }
        if (getChildren() != null && getChildren().size() > 0) {
            for (Org child : getChildren()) {
                //子机构为全选，变全不选
                child.selectNullOnOpen(orgs, true);
            }
        }
    }

    /**
     * Only direct children are marked and collected; this org and deeper orgs are left as they
     * are.
     */
    public void selectAllOnClose(List<Org> orgs) {
        if (getChildren() != null && getChildren().size() > 0) {
            for (Org child : getChildren()) {
                //如果子机构为未全选 选择
                child.setCheckState(CHECKALL);
                orgs.add(child);
            }
        }
    }

    /**
     * Mirror of selectAllOnClose that sets direct children to CHECKNULL.
     */
    public void selectAllNullOnClose(List<Org> orgs) {
        if (getChildren() != null && getChildren().size() > 0) {
            for (Org child : getChildren()) {
                //如果子机构为已选择  不选择
                child.setCheckState(CHECKNULL);
                orgs.add(child);
            }
        }
    }


    /**
     * Returns the first org, depth-first, whose orgid matches, or null when none does.
     */
    public Org getLoginPersonOrg(long orgid) {

        Org o = null;

        if (orgid == getOrgid()) {
            o = this;
        } else {
            if (children != null && children.size() > 0) {
                for (Org child : children) {

                    o = child.getLoginPersonOrg(orgid);

                    if (o != null) {
                        break;
                    }
                }
            }
        }
        return o;
    }

    /**
     * 通过orgid获得导航机构
     * @param orgid
     * @return
     */
    public List<Org> getNavigationOrgs(long orgid)
    {
        // Returns the path from this org down to the target. With root(-1) → A(10) → B(20), target
        // 20 gives [root, A, B]. The list is empty when the target is absent, and the search stops
        // at the first child that yields a path.
        List<Org> orgs = new ArrayList<Org>();
        if(orgid == getOrgid())
        {
            orgs.add(this);
        }else{
            if (children != null && children.size() > 0) {
                for (Org child : children) {
                    List<Org> list = child.getNavigationOrgs(orgid);
                    if(list != null && list.size() > 0)
                    {
                        // This org goes in front of the child's path, so the list runs from top to
                        // bottom.
                        orgs.add(0,this);
                        orgs.addAll(list);
                    }
                    if(orgs.size() > 0)
                    {
                        break;
                    }
                }
            }
        }

        return orgs;
    }


}
