/*
 * Binds each PersonInfo to an item_person_info row, writing getKey into tvKey and getValue into
 * tvValue. The list is kept by reference, so changes the caller makes later show after
 * notifyDataSetChanged.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.message.business.PersonInfo;

import java.util.List;

//个人详情信息适配器：每项一行，左边名称，右边值
public class PersonInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<PersonInfo> list;

    public PersonInfoAdapter(Context context, List<PersonInfo> list) {
        this.mContext = context;
        this.list = list;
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
        // The position doubles as the row id, so ids do not stay stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; both texts are overwritten on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_person_info, parent, false);
        }
        PersonInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvKey)).setText(info.getKey());
        ((TextView) convertView.findViewById(R.id.tvValue)).setText(info.getValue());
        return convertView;
    }
}
