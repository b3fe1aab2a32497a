/*
 * Shows the chain of opened orgs as a path, with the last entry as the current level, drawn
 * without an arrow and in the selected text colour. Tapping an earlier entry removes every entry
 * after it from orgList, redraws the list and hands that org to the navigation listener. Because
 * orgList is the caller's own list object, the caller sees the trimming too.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.listener.OnNavigationRecycleItemClickListener;
import com.dalvomex.hap.plugin.android.personselector.viewholder.NavigationViewHolder;

import java.util.List;

/**多选列表上方可点击组织结构adapter
 */
public class RecycleNavigationAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference and shortened in place when an entry is tapped.
     */
    private List<Org> orgList;
    private Context context;
    private OnNavigationRecycleItemClickListener listener;

    public RecycleNavigationAdapter(List<Org> orgList, Context context){

        this.orgList = orgList;
        this.context = context;
    }

    public void setOnNavigationRecycleItemClickListener(OnNavigationRecycleItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new NavigationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navigation_recycle_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        NavigationViewHolder viewHolder = (NavigationViewHolder)holder;
        viewHolder.tvOrg.setText(orgList.get(position).getOrgname());

        // The last entry is the current level.
        if (position == orgList.size() - 1) {
            viewHolder.imgInto.setVisibility(View.INVISIBLE);
            viewHolder.tvOrg.setTextColor(context.getResources().getColor(R.color.navigation_text_selected_color));
        } else {
            viewHolder.imgInto.setVisibility(View.VISIBLE);
            viewHolder.tvOrg.setTextColor(context.getResources().getColor(R.color.navigation_text_normal_color));
        }

        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);

                // Tapping the current, last entry does nothing.
                if (position != orgList.size() - 1) {
                    // Removing at position + 1 over and over works because later items shift down;
                    // e.g. size 4 and position 1 removes index 2 twice, leaving 2 entries.
                    while (orgList.size() - 1 > position) {
                        orgList.remove(position + 1);
                    }
                    //刷新
                    notifyDataSetChanged();

                    if (listener != null) {
                        // After trimming, the tapped org is the last entry and so the new current
                        // level.
                        listener.OnNavigationRecycleItemClick(orgList.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return orgList.size();
    }

}
