/*
 * RecyclerView holder for one navigation row, caching its org label, forward image and clickable
 * container so an adapter can bind them without repeated view lookups.
 */
package com.dalvomex.hap.plugin.android.personselector.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.personselector.R;

public class NavigationViewHolder extends RecyclerView.ViewHolder {

    public TextView tvOrg;
    public ImageView imgInto;
    public LinearLayout llItem;

    /**
     * itemView must come from the navigation row layout; any id missing from it leaves the
     * matching field null.
     */
    public NavigationViewHolder(View itemView) {
        super(itemView);
        tvOrg = itemView.findViewById(R.id.navigation_recycle_item_tv_org);
        imgInto = itemView.findViewById(R.id.navigation_recycle_item_img_into);
        llItem = itemView.findViewById(R.id.navigation_recycle_item_ll_item);
    }
}
