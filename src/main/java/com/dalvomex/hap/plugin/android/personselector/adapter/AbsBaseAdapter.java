/*
 * Base RecyclerView adapter that flattens an Org into the row list dataList. The constructor and
 * setOrg both call the subclass's initData to rebuild that list. getItemViewType reads each row
 * entity's own type, and onCreateViewHolder inflates the matching holder for it. Subclasses supply
 * initData and onBindViewHolder, and they share the org, listener and itemClickListener fields
 * kept here.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.SuperEntity;
import com.dalvomex.hap.plugin.android.personselector.listener.OnClickCheckImgListener;
import com.dalvomex.hap.plugin.android.personselector.listener.OnRecycleItemClickListener;
import com.dalvomex.hap.plugin.android.personselector.viewholder.OrgViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.SelectAllViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;

import java.util.ArrayList;

public abstract class AbsBaseAdapter extends RecyclerView.Adapter{

    /**
     * Rows shown by the list, rebuilt by initData; getItemCount and getItemViewType both read it,
     * so it must be set before the adapter is used.
     */
    protected ArrayList<SuperEntity> dataList;//数据集合

    /**
     * Row type codes, compared against each row entity's getType().
     */
    public static final int ORG_TYPE = 1;
    public static final int USER_TYPE = 2;
    public static final int SELECT_TYPE = 3;
    public static final int ORG_RIGHT_TYPE = 4;

    protected Org org;

    protected OnClickCheckImgListener listener;
    protected OnRecycleItemClickListener itemClickListener;

    public AbsBaseAdapter(Org org){
        this.org = org;
        // This runs while a subclass constructor is still inside super(), so the subclass's own
        // fields are not yet assigned and initData must not rely on them.
        initData();
    }

    public void setOrg(Org org){
        this.org = org;
        // Rebuilds dataList for the new org; it does not itself notify the RecyclerView of the
        // change.
        initData();
    }

    public void setOnClickCheckImgListener(OnClickCheckImgListener listener){
        this.listener = listener;
    }

    public void setOnRecycleItemClickListener(OnRecycleItemClickListener listener){
        this.itemClickListener = listener;
    }

    protected abstract void initData();

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types other than the three handled here, ORG_RIGHT_TYPE among them, leave holder null.
        switch (viewType){
            case ORG_TYPE:
                holder = new OrgViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.org_type_recycle_item,null));
                break;
            case USER_TYPE:
                holder = new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personselection_activity_normal_selection_list_item,null));
                break;
            case SELECT_TYPE:
                holder = new SelectAllViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_type_recycle_item,null));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
