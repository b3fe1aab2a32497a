/*
 * Shows a list of announcements in a RecyclerView, one row per AnnounceBean, or a single
 * placeholder row when the list is empty. getItemCount and getItemViewType both read only the list
 * size, and onCreateViewHolder picks the holder class from that type. onBindViewHolder fills
 * announcement rows with title, sending organization and date, tints unread ones, and passes
 * clicks to the listener set through setOnItemClickListener.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.message.business.AnnounceBean;
import com.dalvomex.hap.fv.modules.message.business.AnnounceViewHolder;
import com.dalvomex.hap.fv.modules.message.business.EmptyViewHolder;

import java.util.List;

//公告列表适配器
public class AnnounceAdapter extends RecyclerView.Adapter {

    /**
     * Public and read live: a caller can change it, but the rows only update after a notify call
     * on this adapter.
     */
    public List<AnnounceBean> list;
    Context mContext;

    private static final int EMPTY_VIEW = 0;
    private static final int ITEM_VIEW = 1;

    public AnnounceAdapter(Context context, List<AnnounceBean> list) {
        this.list = list;
        this.mContext = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == EMPTY_VIEW) {
            vh = new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_view_item, parent, false));
        } else {
            // Inflated with no parent, unlike the empty row, so the layout's root layout params
            // are not applied.
            vh = new AnnounceViewHolder(View.inflate(mContext, R.layout.announce_item, null));
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AnnounceViewHolder) {
            final AnnounceViewHolder announceHolder = (AnnounceViewHolder) holder;
            final AnnounceBean announceBean = list.get(position);
            announceHolder.tv_content.setText(announceBean.getAnnc_title());
            announceHolder.tv_department.setText(announceBean.getSend_org_name());
            announceHolder.tv_time.setText(announceBean.getSended_dt());

            // Only 1 counts as read and gets white; 0 or any other value gets the highlight color.
            if (announceBean.getIsread() == 1) {
                announceHolder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                announceHolder.rl_item.setBackgroundColor(mContext.getResources().getColor(R.color.clickColor));
            }

            announceHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               @Instrumented
               public void onClick(View view) {
                   VdsAgent.onClick(this, view);
                   // getAdapterPosition is read at click time so the index stays right after rows
                   // move; it can be RecyclerView.NO_POSITION (-1) during a layout update. onItem
                   // must be set before a row is clicked.
                   onItem.onItemClickListener(view, announceHolder.getAdapterPosition());
               }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        return list.size() == 0 ? EMPTY_VIEW : ITEM_VIEW;
    }


    @Override
    public int getItemCount() {
        // Example: 3 beans give 3 rows; an empty list gives 1 row, which getItemViewType marks as
        // EMPTY_VIEW and onBindViewHolder leaves unbound.
        return list.size() > 0 ? list.size() : 1;
    }

    private OnItemClickListener onItem;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItem = onItemClickListener;
    }

}
