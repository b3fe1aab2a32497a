/*
 * Binds each SimulationBean to a cell of the my-apply or more-apply grid, showing its name and an
 * icon. WorkAdapter uses it for both grids. The icon source is picked by whether an image path is
 * present, and the flag passed with it follows isEnable.
 */
package com.dalvomex.hap.fv.modules.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.BaseRecyclerHolder;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;

import java.util.List;

public class WorkMyapplyAdapter extends BaseRecyclerAdapter<SimulationBean> {
    public WorkMyapplyAdapter(Context context, List<SimulationBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SimulationBean item, int position, boolean isScrolling) {
        // enabled items use image flag 1, disabled items flag 0
        if (TextUtils.isEmpty(item.getImagePath())) {
            // The resource id from getImage is used only when the image path is empty.
            if(item.isEnable()){
                holder.setImageResource(R.id.myapply_imageView,item.getImage(),1);
            }else{
                holder.setImageResource(R.id.myapply_imageView,item.getImage(),0);
            }
        } else {
            // The URL branch keeps the same enable-to-flag rule as the resource branch, so an item
            // is shown the same way whichever source its icon comes from.
            if(item.isEnable()) {
                holder.setImageByUrl(R.id.myapply_imageView, item.getImagePath(), 1);
            }else{
                holder.setImageByUrl(R.id.myapply_imageView, item.getImagePath(), 0);
            }
        }

        // The name is set after the icon and does not depend on isEnable, so disabled items still
        // show their title.
        holder.setText(R.id.myapply_textview,item.getName());
    }
}
