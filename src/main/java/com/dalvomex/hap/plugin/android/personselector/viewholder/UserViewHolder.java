/*
 * RecyclerView holder for one person row: it resolves the check image, HeadView, name label,
 * container and active-status label once, and exposes two integer codes that callers can compare
 * an activation state against.
 */
package com.dalvomex.hap.plugin.android.personselector.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.custom.HeadView;

public class UserViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public codes 0 and 1; this class does not read them itself.
     */
    public static final int NOT_ACTIVATET = 0;
    public static final int ACTIVATET = 1;

    public ImageView imgCheck;
    public HeadView headView;
    public TextView tvName;
    public LinearLayout llItem;
    public TextView tvActive;

    /**
     * All five lookups assume the person row layout; an id missing from it yields a null field.
     */
    public UserViewHolder(View itemView) {
        super(itemView);
        imgCheck = itemView.findViewById(R.id.personselection_activity_normal_selection_list_item_check_img);
        headView = itemView.findViewById(R.id.personselection_activity_normal_selection_list_item_headview);
        tvName = itemView.findViewById(R.id.personselection_activity_normal_selection_list_item_tv_name);
        llItem = itemView.findViewById(R.id.personselection_activity_normal_selection_list_item_ll_item);
        tvActive = itemView.findViewById(R.id.personselection_activity_normal_selection_list_item_tv_is_active);
    }
}
