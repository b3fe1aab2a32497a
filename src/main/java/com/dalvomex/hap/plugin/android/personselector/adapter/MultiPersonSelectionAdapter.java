/*
 * Lists an org's select-all row, its child orgs and then its users, each with a check image, and
 * caps the number of selected users at topLimit. A tap on a user or org check works out the
 * change, updates that row's image in place and reports the affected users to
 * OnClickCheckImgListener. If the cap would be passed, it calls onClickUserIsFull or
 * onClickOrgIsFull instead. Org-level checks go through Org.checkAll and checkNull with
 * canSelectNotActive. The selectedUsers list is only read for its size here, so the limit checks
 * depend on whoever holds it keeping it current as changes are reported.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.SelectAll;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.viewholder.OrgViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.SelectAllViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;

import java.util.ArrayList;

public class MultiPersonSelectionAdapter extends AbsBaseAdapter{

    /**
     * The caller's list; nothing in this class adds to it or removes from it.
     */
    private ArrayList<User> selectedUsers;//已选用户

    private int canSelectNotActive = Org.NOT_CAN_SELECT_NOTACTIVE;//离职和无人是否可选  不可选传0，可选传1。default：不可选
    private int topLimit = Integer.MAX_VALUE;//可选用户数量顶限，两参构造函数不设顶限

    /**
     * 构造函数
     * @param org 当前列表数据
     * @param topLimit 可选顶限
     * @param selectedUsers 已选
     * @param canSelectNotActive 离职和无人是否可选
     */
    public MultiPersonSelectionAdapter(Org org, int topLimit, ArrayList<User> selectedUsers, int canSelectNotActive){
        // super() has already run initData by now, which only reads org, so assigning these fields
        // afterwards is enough.
        super(org);
        this.topLimit = topLimit;
        this.selectedUsers = selectedUsers;
        this.canSelectNotActive = canSelectNotActive;
    }

    /**
     * 构造函数
     * @param org 当前列表数据
     * @param selectedUsers 已选
     */
    public MultiPersonSelectionAdapter(Org org, ArrayList<User> selectedUsers){
        super(org);
        // This form keeps topLimit at Integer.MAX_VALUE and inactive users unselectable.
        this.selectedUsers = selectedUsers;
    }

    @Override
    protected void initData() {
        // The order is select-all row, then child orgs, then users, so users always come after
        // every org row.
        dataList = new ArrayList<>();
        if (org != null) {

            if (org.getSelectAll() != null) {
                dataList.add(org.getSelectAll());
            }

            if (org.getChildren() != null){
                dataList.addAll(org.getChildren());
            }

            if (org.getUsers() != null){
                dataList.addAll(org.getUsers());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (dataList.get(position).getType()){
            case ORG_TYPE:
                final OrgViewHolder orgViewHolder = (OrgViewHolder)holder;
                final Org org = (Org)dataList.get(position);

                orgViewHolder.tvOrg.setText(org.getOrgname());
                orgViewHolder.tvSelected.setText(""+org.getSelectedUsers());
                // There are three states. CHECKNULL shows only the plain total, e.g. "10".
                // Otherwise the selected count and "/10" show, with the pressed image for CHECKALL
                // and the checked image for a partial selection.
                if (org.getCheckState() == Org.CHECKNULL) {
                    orgViewHolder.tvSelected.setVisibility(View.INVISIBLE);
                    orgViewHolder.tvAll.setText("" + org.getUserCount());
                    orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                } else {
                    orgViewHolder.tvSelected.setVisibility(View.VISIBLE);
                    orgViewHolder.tvAll.setText("/" + org.getUserCount());
                    if (org.getCheckState() == Org.CHECKALL) {
                        orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                    } else {
                        orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_checked);
                    }
                }

                orgViewHolder.imgCheck.setVisibility(View.VISIBLE);
                orgViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Only a fully checked org is cleared; a partly checked one is treated as
                        // a request to select all.
                        if (org.getCheckState() == Org.CHECKALL) {
                            ArrayList<User> removeUsers = new ArrayList<>();
                            // checkNull fills removeUsers with the users it unchecks, and those
                            // are what the listener receives.
                            org.checkNull(removeUsers, canSelectNotActive);

                            // The row is redrawn in place without notifying the adapter.
                            orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                            orgViewHolder.tvSelected.setVisibility(View.INVISIBLE);
                            orgViewHolder.tvAll.setText(""+org.getUserCount());

                            if (listener != null) {
                                listener.onClickCheckImg(ORG_TYPE, removeUsers, false);
                            }
                        } else {
                            // Room check: users already selected, plus this org's selectable users
                            // not yet selected, must fit within topLimit. E.g. 8 selected, with an
                            // org of 10 users of which 3 are selected: 8 + 10 - 3 = 15, so topLimit
                            // 14 reports full and 15 proceeds.
                            if (topLimit < (selectedUsers.size() + canSelectUserCount(org) - org.getSelectedUsers())){

                                if (listener != null) {
                                    // When full, nothing in the org changes and no users are
                                    // reported.
                                    listener.onClickOrgIsFull();
                                }
                            } else {
                                ArrayList<User> addUsers = new ArrayList<>();
                                // checkAll fills addUsers with the users it newly checks.
                                org.checkAll(addUsers, canSelectNotActive);

                                orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                                orgViewHolder.tvSelected.setVisibility(View.VISIBLE);
                                // The count is read again after checkAll so the text reflects the
                                // new selection.
                                orgViewHolder.tvSelected.setText(""+org.getSelectedUsers());
                                orgViewHolder.tvAll.setText("/" + org.getUserCount());

                                if (listener != null) {
                                    listener.onClickCheckImg(ORG_TYPE, addUsers, true);
                                }
                            }
                        }
                    }
                });

                orgViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (itemClickListener != null) {
                            itemClickListener.OnRecycleItemClick(ORG_TYPE, org);
                        }
                    }
                });
                break;
            case USER_TYPE:
                final UserViewHolder viewHolder = (UserViewHolder)holder;
                final User user = (User)dataList.get(position);

                // headView is a text view that shows the nickname.
                viewHolder.headView.setText(user.getCu_nick());
                viewHolder.tvName.setText(user.getUsername());
                viewHolder.imgCheck.setVisibility(View.VISIBLE);
                // Hidden first, then shown below only when the user counts as inactive.
                viewHolder.tvActive.setVisibility(View.GONE);

                // 1 is checked and 0 unchecked; any other value gets the third image, and the
                // click handler below ignores such users because neither of its branches matches.
                if (user.getIscheck() == 1) {
                    viewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                } else if (user.getIscheck() == 0) {
                    viewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                } else {
                    viewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_checked);
                }

                viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Unchecking never consults the limit.
                        if (user.getIscheck() == 1){
                            user.setIscheck(0);
                            viewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);

                            if (listener != null){
                                listener.onClickCheckImg(USER_TYPE, user, false);
                            }
                        } else if (user.getIscheck() == 0){
                            // Full when the selected list already holds topLimit users; e.g.
                            // topLimit 5 with 5 selected refuses a sixth, while 4 selected allows
                            // it.
                            if ( topLimit <= selectedUsers.size()){

                                if (listener != null){
                                    listener.onClickUserIsFull();
                                }
                            } else {
                                user.setIscheck(1);
                                viewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);

                                if (listener != null){
                                    listener.onClickCheckImg(USER_TYPE, user, true);
                                }
                            }
                        }
                    }
                });

                viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (itemClickListener != null){
                            itemClickListener.OnRecycleItemClick(USER_TYPE, user);
                        }
                    }
                });

                // The inactive label shows only when inactive users may not be selected and the
                // user's active flag is null or NOT_ACTIVATET; the check handler above does not
                // look at this flag.
                if (canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE && (user.getCu_is_active() == null || user.getCu_is_active() == UserViewHolder.NOT_ACTIVATET)) {
                    viewHolder.tvActive.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvActive.setVisibility(View.GONE);
                }
                break;
            case SELECT_TYPE:
                final SelectAllViewHolder selectAllViewHolder = (SelectAllViewHolder)holder;
                final SelectAll all = (SelectAll)dataList.get(position);

                // The select-all row mirrors the adapter's org: only CHECKALL shows pressed, so a
                // partly selected org shows the plain image.
                if (this.org.getCheckState() == Org.CHECKALL){
                    selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                } else {
                    selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                }

                selectAllViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Same clear-or-select-all logic as an org row, but on the whole current
                        // org; only this row's image is updated here.
                        if (MultiPersonSelectionAdapter.this.org.getCheckState() == Org.CHECKALL){
                            ArrayList<User> removeUsers = new ArrayList<>();
                            MultiPersonSelectionAdapter.this.org.checkNull(removeUsers, canSelectNotActive);

                            selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);

                            if (listener != null) {
                                // Reported as ORG_TYPE with the removed users.
                                listener.onClickCheckImg(ORG_TYPE, removeUsers, false);
                            }
                        } else {

                            // E.g. 7 active users, 2 of them already selected, and 5 in
                            // selectedUsers: 5 + 7 - 2 = 10 must not exceed topLimit.
                            if (topLimit < (selectedUsers.size() + canSelectUserCount(MultiPersonSelectionAdapter.this.org) - MultiPersonSelectionAdapter.this.org.getSelectedUsers())){

                                if (listener != null) {
                                    listener.onClickOrgIsFull();
                                }
                            } else {
                                ArrayList<User> addUsers = new ArrayList<>();
                                MultiPersonSelectionAdapter.this.org.checkAll(addUsers, canSelectNotActive);

                                selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);

                                if (listener != null) {
                                    listener.onClickCheckImg(ORG_TYPE, addUsers, true);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /** The users of an org that may be selected: all of them when inactive ones may be picked, otherwise only the active ones. */
    private int canSelectUserCount(Org o) {
        // E.g. an org of 10 users of whom 7 are active counts 10 when inactive users may be
        // picked, and 7 otherwise.
        return canSelectNotActive == Org.CAN_SELECT_NOTACTIVE ? o.getUserCount() : o.getActiveUserCount();
    }
}
