/*
 * Shows attachment thumbnails in a strip and marks one of them, the one at pos, with a background
 * drawable. setBg moves the mark and redraws every row. Clicks report the tapped row's position to
 * the listener from setOnItemClickListener, which a caller can feed back into setBg.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.message.business.AnnounceDetailBean;
import com.dalvomex.hap.fv.utils.ImageUtil;

import java.util.List;

//滑动指标是适配器
public class HorizontalAdapter extends RecyclerView.Adapter {
    Context mContext;
    List<AnnounceDetailBean.AttachBean> list;
    /**
     * Index of the marked row; starts at 0, so the first thumbnail is marked before setBg is ever
     * called.
     */
    private int pos;

    public HorizontalAdapter(Context mContext, List<AnnounceDetailBean.AttachBean> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyHolder myHolder = new MyHolder(View.inflate(mContext, R.layout.horistonal_item, null));
        return myHolder;
    }

    /**
     * Context.getDrawable(int) needs API 21 (Lollipop), hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyHolder) {
            final MyHolder myHolder = (MyHolder) holder;
            if (position == pos) {
                myHolder.iv.setBackground(mContext.getDrawable(R.drawable.shap_devider));

            } else {
                // Cleared explicitly so a recycled view that was the marked row loses its mark.
                myHolder.iv.setBackground(null);
            }
            AnnounceDetailBean.AttachBean attachBean = list.get(position);
            if (attachBean != null) {

                Bitmap bitmap = ImageUtil.base64ToBitmap(attachBean.getThumbnail_str());
                myHolder.iv.setImageBitmap(bitmap);
            }
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // onItem must be set before a thumbnail is clicked; the position is read at
                    // click time and may be -1 during a layout update.
                    onItem.onItemClickListener(view, myHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setBg(int posi) {

        pos = posi;
        // Example: with pos 0, setBg(2) rebinds all rows, so row 2 gets the drawable and row 0 is
        // cleared. No range check is made; a value outside the list marks no row.
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        final ImageView iv;

        public MyHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    OnItemClickListener onItem;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItem = onItemClickListener;
    }


}
