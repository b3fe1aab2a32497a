/*
 * Holder exposing only the check image of a select-all row.
 */
package com.dalvomex.hap.plugin.android.personselector.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalvomex.hap.plugin.android.personselector.R;

/**
 * 功能:全选的holder
 *
 */

public class SelectAllViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgCheck;

    /**
     * If itemView comes from another layout, imgCheck stays null.
     */
    public SelectAllViewHolder(View itemView) {
        super(itemView);
        imgCheck = itemView.findViewById(R.id.slect_type_recycle_item_check_img);
    }
}
