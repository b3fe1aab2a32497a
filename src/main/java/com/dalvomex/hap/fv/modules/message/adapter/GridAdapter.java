/*
 * Shows the attachments of an announcement detail as thumbnail tiles, one per AttachBean. Each
 * tile's image is decoded from the bean's base64 thumbnail string when it is bound, and a tap
 * passes the tile's current position to the listener set through setOnItemClickListener. There is
 * no placeholder row: an empty list shows nothing.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.message.business.AnnounceDetailBean;
import com.dalvomex.hap.fv.utils.ImageUtil;

import java.util.List;

//公告详情附件适配器
public class GridAdapter extends RecyclerView.Adapter {

    List<AnnounceDetailBean.AttachBean> list;
    Context mContext;

    public GridAdapter(Context context, List<AnnounceDetailBean.AttachBean> list){
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       // Inflated against the parent without attaching, so the tile keeps the size its layout
       // declares.
       View view = LayoutInflater.from(mContext).inflate(R.layout.image_item,parent,false);

        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof GridAdapter.GridHolder) {
            final GridHolder gridHolder = (GridHolder) holder;
            final AnnounceDetailBean.AttachBean attachBean = list.get(position);
            // A null entry leaves the image untouched but still gets a click listener.
            if (attachBean != null) {
                try {
                    Bitmap bitmap = ImageUtil.base64ToBitmap(attachBean.getThumbnail_str());
                    gridHolder.iv_pic.setImageBitmap(bitmap);

                } catch (Exception e) {
                    // A decoding failure is only logged; the tile keeps whatever bitmap it showed
                    // before.
                    e.printStackTrace();
                }
            }
            gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // onItem must be set before a tile is clicked; the position comes from
                    // getAdapterPosition at click time, so it may be -1 during a layout update.
                    onItem.onItemClickListener(view,gridHolder.getAdapterPosition());
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return list.size();
    }

    class  GridHolder extends RecyclerView.ViewHolder{

        ImageView iv_pic;
        public GridHolder(View itemView) {
            super(itemView);

            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }

    private  OnItemClickListener onItem;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int postion);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItem = onItemClickListener;
    }
}
