/*
 * Binds each industry dictionary entry to a recycler row by writing its name into busItemTv; the
 * item layout id and list are passed unchanged to BaseRecyclerAdapter.
 */
package com.dalvomex.hap.fv.modules.mine.adapter;

import android.content.Context;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.BaseRecyclerHolder;
import com.dalvomex.hap.fv.login.business.IndustryDict;

import java.util.List;

public class MineBusinessAdapter extends BaseRecyclerAdapter<IndustryDict> {

    public MineBusinessAdapter(Context context, List<IndustryDict> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder baseHolder, IndustryDict item, int position, boolean isScrolling) {
        baseHolder.setText(R.id.busItemTv,item.getName());
    }

}
