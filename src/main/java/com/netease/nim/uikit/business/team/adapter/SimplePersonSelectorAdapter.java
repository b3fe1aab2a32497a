/*
 * Displays a RecyclerView list of SimplePersonEntity rows of two kinds: type 1 is a select-all row
 * with only a check image, and type 2 is a person row with avatar text, a name and a check image.
 * The check state of every row is kept in the entity list, which the click listeners change
 * directly. A select-all click spreads its new state to every entry. A person click updates its
 * own entry and then recomputes the select-all entries from the person entries. After either
 * change the whole list is rebound, so every check image is redrawn from the flags.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvomex.hap.plugin.android.personselector.utils.NameUtil;
import com.dalvomex.hap.plugin.android.personselector.viewholder.SelectAllViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.model.SimplePersonEntity;

import java.util.List;

/**
 * 人员选择的Adapter(可选类型：全选，个人)
 */

public class SimplePersonSelectorAdapter extends RecyclerView.Adapter {

    /**
     * The same list object the caller passed in, so check changes made here show up in the
     * caller's list.
     */
    private List<SimplePersonEntity> list;

    public SimplePersonSelectorAdapter(List<SimplePersonEntity> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity type is also the view type: 1 for select-all and 2 for a person, the same
        // values both switches below use.
        return list.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2, because no case matches.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1:
                holder = new SelectAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_type_recycle_item, null));
                break;
            case 2:
                holder = new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personselection_activity_normal_selection_list_item, null));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (list.get(position).getType()) {
            case 1:
                final SelectAllViewHolder allViewHolder = (SelectAllViewHolder) holder;
                allViewHolder.imgCheck.setVisibility(View.VISIBLE);
                if (list.get(position).isCheck()){
                    allViewHolder.imgCheck.setImageResource(com.dalvomex.hap.plugin.android.personselector.R.mipmap.selection_list_item_check_img_pressed);
                }else {
                    allViewHolder.imgCheck.setImageResource(com.dalvomex.hap.plugin.android.personselector.R.mipmap.selection_list_item_check_img_normal);
                }
                allViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle the select-all entry first, then copy its new value to every
                        // entry, itself included; e.g. clicking an unchecked select-all over three
                        // people checks all four entries.
                        list.get(position).setCheck(!list.get(position).isCheck());

                        for (SimplePersonEntity entity : list) {
                            entity.setCheck(list.get(position).isCheck());
                        }

                        // Rebinds every row, because the loop above may have changed any entry's
                        // flag.
                        notifyDataSetChanged();
                    }
                });
                break;
            case 2:
                final UserViewHolder userViewHolder = (UserViewHolder) holder;
                // The avatar text comes from NameUtil.getName on the name, or on the placeholder
                // 无名 when the name is null or empty; the label shows the raw name.
                userViewHolder.headView.setText(NameUtil.getName(TextUtils.isEmpty(list.get(position).getName()) ? "无名" : list.get(position).getName()));
                userViewHolder.tvName.setText(list.get(position).getName());
                userViewHolder.imgCheck.setVisibility(View.VISIBLE);
                if (list.get(position).isCheck()) {
                    userViewHolder.imgCheck.setImageResource(com.dalvomex.hap.plugin.android.personselector.R.mipmap.selection_list_item_check_img_pressed);
                } else {
                    userViewHolder.imgCheck.setImageResource(com.dalvomex.hap.plugin.android.personselector.R.mipmap.selection_list_item_check_img_normal);
                }
                userViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecked person: check it, then mark select-all only if no type 2 entry
                        // is still unchecked.
                        if (!list.get(position).isCheck()) {
                            list.get(position).setCheck(!list.get(position).isCheck());

                            //判断所有用户是否都被选中了，若都被选中，则全选选中，反之，全选不选中
                            boolean isCheck = true;

                            // Stops at the first unchecked person; e.g. with three people of whom
                            // two were checked, checking the third leaves isCheck true, so the
                            // select-all row becomes checked.
                            for (SimplePersonEntity entity : list) {
                                if (entity.getType() == 2) {
                                    if (!entity.isCheck()) {
                                        isCheck = false;
                                        break;
                                    }
                                }
                            }

                            for (SimplePersonEntity entity : list) {
                                if (entity.getType() == 1) {
                                    entity.setCheck(isCheck);
                                }
                            }
                        } else {
                            // Checked person: uncheck it; at least one person is now unchecked, so
                            // every select-all entry is cleared.
                            list.get(position).setCheck(!list.get(position).isCheck());
                            //点击此条不选中个人时，全选取消选中
                            for (SimplePersonEntity entity : list) {
                                if (entity.getType() == 1) {
                                    entity.setCheck(false);
                                }
                            }
                        }

                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return list == null ? 0 : list.size();
    }
}
