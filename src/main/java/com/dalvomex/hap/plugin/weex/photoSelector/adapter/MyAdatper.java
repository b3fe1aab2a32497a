/*
 * Adapts a list of Media into a horizontal strip of thumbnail rows. Each row loads its item's path
 * with Glide. The row whose position equals num gets a highlight color, and every other row gets a
 * default color. A host sets a click listener and calls setNum whenever the selection moves;
 * setNum rebinds every row, so the old highlight is cleared and the new one drawn. Clicks on a
 * row's root view or on its inner layout both reach the listener with a position.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.weex.photoSelector.R;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;

import java.util.List;

public class MyAdatper extends RecyclerView.Adapter<MyAdatper.MyViewHolder> {
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;
    private List<Media> mList;
    /**
     * Highlighted position; it starts at 0, so the first row is highlighted until setNum is
     * called.
     */
    private int num;

    public MyAdatper(Context mContext, List<Media> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        // The listener field is read at click time, so it may be set after rows are created, and
        // getAdapterPosition gives the holder's current position rather than the one it had when
        // created.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int color;
        // Both branches set the background because a recycled holder keeps whatever color its
        // previous row had.
        if (position == num) {
            if (position==0){
                // setLeft works in pixels relative to the parent, so the first row's image is
                // placed 16 pixels from the parent's left edge when that row is highlighted.
                holder.imageView.setLeft(16);
            }
            color = Color.parseColor("#F5A623");
            holder.smallRL.setBackgroundColor(color);
        } else {
            color = Color.parseColor("#FF222637");
            holder.smallRL.setBackgroundColor(color);
        }
        holder.recycTv.setText("");
        Glide.with(mContext).load((mList.get(position)).path).into(holder.imageView);
        // This listener reports the position captured at bind time, which stays current until the
        // row is rebound, as setNum forces.
        holder.smallRL.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList != null ? mList.size() : 0;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout smallRL;
        TextView recycTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageR);
            smallRL = itemView.findViewById(R.id.smallRL);
            recycTv = itemView.findViewById(R.id.recycTv);
        }
    }

    public interface OnItemClickListener {
        public void onClick(View v, int position);
    }

    /**
     * notifyDataSetChanged rebinds all rows, not just the old and new ones; moving from 2 to 3
     * repaints row 2 in the default color and row 3 in the highlight color.
     */
    public void setNum(int num) {
        this.num = num;
        notifyDataSetChanged();
    }

}
