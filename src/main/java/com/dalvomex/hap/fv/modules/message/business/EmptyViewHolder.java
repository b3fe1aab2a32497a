/*
 * Holds the icon and text views of the placeholder row that AnnounceAdapter and NoticeAdapter show
 * for an empty list; NoticeAdapter sets tv_text, while AnnounceAdapter binds nothing.
 */
package com.dalvomex.hap.fv.modules.message.business;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_empty;
    public TextView tv_text;
    public EmptyViewHolder(View itemView) {
        super(itemView);
        iv_empty = (ImageView) itemView.findViewById(R.id.iv_empty);
        tv_text = (TextView) itemView.findViewById(R.id.tv_text);
    }
}
