/*
 * Looks up the four views of an announce_item row once, in the constructor, and keeps them in
 * public fields so binding code can set them without searching the row again.
 */
package com.dalvomex.hap.fv.modules.message.business;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;

/**
 * 公告列表的一行（announce_item）：标题、发布部门、发布时间；rl_item 的底色标出已读与未读。
 */
public class AnnounceViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_content;
    public TextView tv_department;
    public TextView tv_time;
    /**
     * Typed as a plain View, so any view with the rl_item id fits.
     */
    public View rl_item;

    public AnnounceViewHolder(View itemView) {
        super(itemView);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        tv_department = (TextView) itemView.findViewById(R.id.tv_department);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        rl_item = itemView.findViewById(R.id.rl_item);
    }
}
