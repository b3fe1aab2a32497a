/*
 * Shows notices in a RecyclerView, or one placeholder row when the list is empty. Item count and
 * view type both come from the list size alone. onCreateViewHolder builds either the empty holder
 * or a NoticeViewHolder. onBindViewHolder fills in the notice's module name, title and content,
 * rendering the content as HTML, or puts the noAnnounce string into the placeholder. Unlike the
 * announcement list, the empty row here is bound, and rows have no click handling.
 */
package com.dalvomex.hap.fv.modules.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.message.business.EmptyViewHolder;
import com.dalvomex.hap.fv.modules.message.business.NoticeBean;

import java.util.List;

//通知列表适配器
public class NoticeAdapter extends RecyclerView.Adapter {
    /**
     * Public and read live; a caller changing it must call a notify method for the rows to update.
     */
    public List<NoticeBean> list;
    Context mContext;
    private static final int EMPTY_VIEW = 0;
    private static final int ITEM_VIEW = 1;
    public NoticeAdapter(Context context, List<NoticeBean> list) {
        this.list = list;
        this.mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == EMPTY_VIEW) {
            vh = new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_item2, parent, false));
        } else {
            // Inflated with no parent, so the layout's root layout params are not applied.
            vh = new NoticeViewHolder(View.inflate(mContext, R.layout.notice_item, null));
        }
        return vh;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            final NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
            final NoticeBean noticeBean = list.get(position);
            // A null bean leaves the recycled row's earlier texts in place.
            if(noticeBean!=null){
                noticeHolder.type.setText(noticeBean.getModulename());
                noticeHolder.title.setText(noticeBean.getNotice_title());
                // When the content is null or empty, the TextView is cleared, so a recycled row
                // shows no text of an earlier notice.
                if(!TextUtils.isEmpty(noticeBean.getNotice_content())){
                    String str = noticeBean.getNotice_content();
                    // No image getter and no tag handler, so images in the content are not fetched
                    // and tags Html does not know are dropped.
                    Spanned spanned = Html.fromHtml(str,null,null);
                    noticeHolder.content.setText(spanned);
                }else{
                    noticeHolder.content.setText("");
                }
            }
        }else if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.tv_text.setText(mContext.getResources().getString(R.string.noAnnounce));

        }
    }
    @Override
    public int getItemCount() {
        // Example: 5 notices give 5 ITEM_VIEW rows; none gives 1 EMPTY_VIEW row.
        return list.size() > 0? list.size() : 1;
    }
    @Override
    public int getItemViewType(int position) {
        return list.size() == 0 ? EMPTY_VIEW : ITEM_VIEW;
    }

    /**
     * Holds the three text views found once per inflated row, so binding does no view lookups.
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder{
        final TextView type;
        final TextView title;
        final TextView content;
        public NoticeViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
