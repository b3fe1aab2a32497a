/*
 * List adapter over the caller's IndustryDict list. The count and items are read from that list,
 * and each item id is its row position. getView reuses a recycled row when one is passed in and
 * inflates item_industry only otherwise, then sets the row's industry name.
 */
package com.dalvomex.hap.fv.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.business.IndustryDict;

import java.util.List;

/**
 * 行业列表，每行一个行业名称。
 */
public class IndustryAdapter extends BaseAdapter {

    private final List<IndustryDict> list;
    private final Context context;

    public IndustryAdapter(List<IndustryDict> list, Context context) {
        // The list reference itself is kept, so the caller's later changes show after
        // notifyDataSetChanged.
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the item_industry layout, so only its text needs resetting.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_industry, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.industryNameTV)).setText(list.get(position).getName());
        return convertView;
    }
}
