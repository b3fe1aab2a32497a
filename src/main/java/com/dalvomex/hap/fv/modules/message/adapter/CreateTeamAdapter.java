/*
 * Exposes users.size() + 2 grid cells over the caller's member list, which it holds by reference:
 * member cells come first, then the add cell and the remove cell. With 3 members, positions 0 to 2
 * show members, 3 shows add and 4 shows remove, and getItem returns null for the last two.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.plugin.android.personselector.custom.HeadView;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.List;

/**
 * 发起群聊的成员格子：每个成员一格(头像和名字)，其后是"添加"格(位置 users.size())和"移除"格(位置 users.size()+1)。
 * 与调用方共用成员列表。
 */
public class CreateTeamAdapter extends BaseAdapter {

    private final Context context;
    private final List<User> users;

    public CreateTeamAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // Even an empty list yields two cells: position 0 is add and position 1 is remove.
        return users.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position < users.size() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.create_team_item, parent, false);
        }
        HeadView head = convertView.findViewById(R.id.create_team_head);
        TextView name = convertView.findViewById(R.id.create_team_name);
        if (position < users.size()) {
            // Cleared because a recycled view may still hold an add or remove background.
            head.setBackground(null);
            head.setText(users.get(position).getUsername());
            name.setText(users.get(position).getUsername());
        } else {
            boolean add = position == users.size();
            // Cleared because a recycled view may still show a member's name on the head.
            head.setText("");
            head.setBackgroundResource(add ? R.drawable.create_team_add : R.drawable.create_team_remove);
            name.setText(add ? "添加" : "移除");
        }
        return convertView;
    }
}
