/*
 * RecyclerView holder for one organisation row that looks up its check image, org name, selected
 * and all text views, forward image and two containers once, so an adapter can bind them and
 * attach listeners.
 */
package com.dalvomex.hap.plugin.android.personselector.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.personselector.R;

public class OrgViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgCheck;
    public TextView tvOrg;
    public TextView tvSelected;
    public TextView tvAll;
    public LinearLayout llItem;
    public ImageView imgInto;
    public LinearLayout llRight;

    /**
     * Expects itemView inflated from the organisation row layout; an id missing from that layout
     * leaves its field null, and the failure only shows when an adapter touches that field.
     */
    public OrgViewHolder(View itemView) {
        super(itemView);
        imgCheck = itemView.findViewById(R.id.org_type_recycle_item_check_img);
        tvOrg = itemView.findViewById(R.id.org_type_recycle_item_tv_org);
        tvSelected = itemView.findViewById(R.id.org_type_recycle_item_tv_slected);
        tvAll = itemView.findViewById(R.id.org_type_recycle_item_tv_all);
        llItem = itemView.findViewById(R.id.org_type_recycle_item_ll_item);
        imgInto = itemView.findViewById(R.id.imgInto);
        llRight = itemView.findViewById(R.id.org_type_recycle_item_ll_right);
    }
}
