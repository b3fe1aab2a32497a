/*
 * Shows one organization's direct child organizations as a single-choice list. initData fills
 * dataList from the org's children, and onBindViewHolder draws each Org row and wires two click
 * targets. Both targets hand the clicked Org to itemClickListener, tagged either ORG_TYPE or
 * ORG_RIGHT_TYPE.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.viewholder.OrgViewHolder;

import java.util.ArrayList;

/**
 * 单个机构的子机构（单选）
 */
public class SingleOrgSelectionAdapter extends AbsBaseAdapter {

    public SingleOrgSelectionAdapter(Org org){
        super(org);
    }

    @Override
    protected void initData() {
        // A fresh list is built on each call. A null org or null children leaves it empty, so the
        // list shows no rows.
        dataList = new ArrayList<>();
        if (org != null && org.getChildren() != null){
            dataList.addAll(org.getChildren());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only rows whose type equals ORG_TYPE are bound. Any other type falls through the switch
        // and the holder is left as it was.
        switch (dataList.get(position).getType()) {
            case ORG_TYPE:
                //机构
                OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
                final Org org = (Org) dataList.get(position);
                orgViewHolder.tvOrg.setText(org.getOrgname());
                // There is no multi-select here, so the check mark and the selected label are
                // hidden. INVISIBLE keeps the label's space in the layout.
                orgViewHolder.imgCheck.setVisibility(View.GONE);
                orgViewHolder.tvSelected.setVisibility(View.INVISIBLE);
                // Holders are recycled, so both branches set the text and the arrow. When
                // childCount comes from Org.computeChildCount it counts descendants at every
                // depth: 2 children, one with 3 sub-orgs, shows "5".
                if (org.getChildCount() > 0) {
                    orgViewHolder.tvAll.setText(org.getChildCount()+"");
                    orgViewHolder.imgInto.setVisibility(View.VISIBLE);
                } else {
                    orgViewHolder.tvAll.setText("");
                    orgViewHolder.imgInto.setVisibility(View.GONE);
                }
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

                // The right-hand area sends ORG_RIGHT_TYPE, so the listener can tell it apart from
                // a click on the whole row for the same org.
                orgViewHolder.llRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (itemClickListener != null) {
                            itemClickListener.OnRecycleItemClick(ORG_RIGHT_TYPE, org);
                        }
                    }
                });

                break;
        }
    }
}
