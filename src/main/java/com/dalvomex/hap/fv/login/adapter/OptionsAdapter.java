/*
 * Backs the saved-login drop-down with the caller's HistoryInfo list, one options_item row per
 * entry. The list is held by reference, so a delete tapped in a row shortens the caller's list
 * too. The same tap first removes the account from AccountDao by phone and finally calls back into
 * the hosting LoginActivity, so context must be that activity or the cast fails.
 */
package com.dalvomex.hap.fv.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.common.business.AccountDao;
import com.dalvomex.hap.fv.login.business.HistoryInfo;
import com.dalvomex.hap.fv.login.ui.LoginActivity;

import java.util.ArrayList;

/**
 * 登录记录下拉列表：每行手机号与昵称，点“删除”从记录中删去该账号，删空时收起列表。
 */
public class OptionsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<HistoryInfo> list;
    private final AccountDao accountDao;

    public OptionsAdapter(Context context, ArrayList<HistoryInfo> list, AccountDao accountDao) {
        this.context = context;
        this.list = list;
        this.accountDao = accountDao;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.options_item, parent, false);
        }
        // Captured per bind, and the click listener is replaced on every bind, so a recycled row
        // deletes the entry it currently shows.
        final HistoryInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.itemPhoneTV)).setText(info.getPhone());
        ((TextView) convertView.findViewById(R.id.itemNameTV)).setText(info.getName());
        convertView.findViewById(R.id.itemDeleteTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDao.delete(info.getPhone());
                // HistoryInfo does not override equals, so this removes the exact object bound to
                // the row.
                list.remove(info);
                // Runs before the activity callback, so the activity already sees the shortened
                // list, for example size 0 after the last entry is deleted.
                notifyDataSetChanged();
                ((LoginActivity) context).onHistoryDeleted();
            }
        });
        return convertView;
    }
}
