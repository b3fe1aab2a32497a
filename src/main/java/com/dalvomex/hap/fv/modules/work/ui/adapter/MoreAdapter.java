/*
 * Binds each SimulationMoreBean to one row of the item layout. The row gets the bean's image
 * resource in more_image and its title, reinforcement and title explanation text in the three text
 * views. Binding is done through the holder's setter helpers inside convert, which the base
 * adapter calls for each position.
 */
package com.dalvomex.hap.fv.modules.work.ui.adapter;

import android.content.Context;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.BaseRecyclerHolder;
import com.dalvomex.hap.fv.modules.work.business.SimulationMoreBean;

import java.util.List;

public class MoreAdapter extends BaseRecyclerAdapter<SimulationMoreBean> {
    public MoreAdapter(Context context, List<SimulationMoreBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SimulationMoreBean item, int position, boolean isScrolling) {
        holder.setImageResource(R.id.more_image,item.getImage(), 1);
        holder.setText(R.id.more_title,item.getTitle());
        holder.setText(R.id.reinforcement,item.getReinforcement());
        holder.setText(R.id.title_explain,item.getTitleExplain());

    }
}
