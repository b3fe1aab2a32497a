/*
 * Binds each SimulationBean of the apply grid to one cell, showing its name and an icon.
 * WorkAdapter uses it for both the full and the collapsed apply list, including the toggle items
 * it creates.
 */
package com.dalvomex.hap.fv.modules.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.BaseRecyclerHolder;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;

import java.util.List;

public class WorkApplyAdapter extends BaseRecyclerAdapter<SimulationBean> {
    public WorkApplyAdapter(Context context, List<SimulationBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SimulationBean item, int position, boolean isScrolling) {
        holder.setText(R.id.applyTextview, item.getName());
        // With no image path, the local resource id from getImage is used; otherwise the image is
        // loaded from the path through setImageByUrl.
        if (TextUtils.isEmpty(item.getImagePath())) {
            holder.setImageResource(R.id.apply_imageView,item.getImage(),1);
        } else {
            holder.setImageByUrl(R.id.apply_imageView,item.getImagePath(), 1);
        }

    }
}
