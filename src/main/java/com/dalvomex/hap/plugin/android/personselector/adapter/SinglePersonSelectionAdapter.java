/*
 * Shows one organization's child organizations followed by its users, as a single-choice list.
 * initData puts orgs before users in dataList, and onBindViewHolder binds each row by its getType
 * value. A tap on an org or a user passes that entity to itemClickListener with ORG_TYPE or
 * USER_TYPE. canSelectNotActive decides whether inactive users get a visible marker.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.viewholder.OrgViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;

import java.util.ArrayList;

/**
 * 单个机构的人员列表（单选）
 */
public class SinglePersonSelectionAdapter extends AbsBaseAdapter {
    /**
     * Compared only against Org.NOT_CAN_SELECT_NOTACTIVE (0). When it equals 0, user rows for
     * inactive users show tvActive.
     */
    private int canSelectNotActive;
    public SinglePersonSelectionAdapter(Org org,int canSelectNotActive){
        super(org);
        this.canSelectNotActive = canSelectNotActive;
    }
    @Override
    protected void initData() {
        // Children are added before users, so every org row comes above every user row. A missing
        // list is skipped instead of failing.
        dataList = new ArrayList<>();
        if (org != null) {
            if (org.getChildren() != null)
                dataList.addAll(org.getChildren());
            if (org.getUsers() != null)
                dataList.addAll(org.getUsers());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (dataList.get(position).getType()) {
            case ORG_TYPE:
                //机构
                OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
                final Org org = (Org) dataList.get(position);
                orgViewHolder.tvOrg.setText(org.getOrgname());
                orgViewHolder.imgCheck.setVisibility(View.GONE);
                orgViewHolder.tvSelected.setVisibility(View.INVISIBLE);
                // Org rows show the user count instead of a child count. When userCount was set by
                // computeUserCount it includes users in all sub-orgs.
                orgViewHolder.tvAll.setText(org.getUserCount()+"");
                orgViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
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
                // The user branch hides the check mark like the org branch does. headView gets the
                // nickname and tvName gets the username.
                final UserViewHolder viewHolder = (UserViewHolder) holder;
                final User user = (User) dataList.get(position);
                viewHolder.headView.setText(user.getCu_nick());
                viewHolder.tvName.setText(user.getUsername());
                viewHolder.imgCheck.setVisibility(View.GONE);
                viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (itemClickListener != null) {
                            itemClickListener.OnRecycleItemClick(USER_TYPE, user);
                        }
                    }
                });
                // A null cu_is_active counts as inactive here. Both branches set tvActive because
                // holders are recycled; leaving the else branch out would keep the marker on
                // reused rows.
                if (canSelectNotActive == Org.NOT_CAN_SELECT_NOTACTIVE && (user.getCu_is_active() == null || user.getCu_is_active() == UserViewHolder.NOT_ACTIVATET)) {
                    viewHolder.tvActive.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvActive.setVisibility(View.GONE);
                }
                break;
        }
    }
}
