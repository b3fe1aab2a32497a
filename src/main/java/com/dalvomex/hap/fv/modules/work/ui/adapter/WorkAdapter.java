/*
 * Builds a fixed six-row work page: a banner image, the apply grid, a header and grid for myApply,
 * and a header and grid for moreApply. getItemViewType maps each position to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it. Each
 * grid gets a fresh nested adapter and click listener on every bind. The apply grid's listener
 * reads and writes the collapsed flag and collapsedApply list held here, so the chosen grid state
 * survives rebinding. A click may open a Weex page through WeexPageMapping and WXPageNavigator,
 * open MoreApplyActivity, or show a toast or error dialog.
 */
package com.dalvomex.hap.fv.modules.work.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;
import com.dalvomex.hap.fv.modules.work.ui.MoreApplyActivity;
import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.dalvomex.hap.fv.weex.WeexPageMapping;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The three lists are kept by reference, not copied; onBindViewHolder may insert a toggle item
     * into apply itself, so the caller's list grows.
     */
    private List<SimulationBean> apply;
    private List<SimulationBean> myApply;
    private List<SimulationBean> moreApply;
    /**
     * Holds the first four apply items plus a toggle item. It stays empty when apply has five or
     * fewer items, and once filled it is never cleared, which stops the toggle from being inserted
     * into apply a second time.
     */
    private List<SimulationBean> collapsedApply = new ArrayList<>();
    private Context context;
    /**
     * collapsed is true while the apply grid shows the collapsed list and false while it shows
     * the full apply list. It starts true.
     */
    private boolean collapsed;

    public WorkAdapter(Context context,List<SimulationBean> apply, List<SimulationBean> myApply, List<SimulationBean> moreApply) {
        this.collapsed = true;
        this.context = context;
        this.apply = apply;
        this.myApply = myApply;
        this.moreApply = moreApply;
    }


    // 创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 3 and 5 all inflate fragment_work_recyclerview, and types 2 and 4 both inflate
        // work_textitem. The holder class picked here is what onBindViewHolder later branches on
        // with instanceof, so a new type needs both a holder class and a branch there. Any type
        // outside 0–4 falls through to the more-apply grid.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == 0) {
            view = View.inflate(context, R.layout.work_image, null);
            holder = new ViewHolderImage(view);
        } else if (viewType == 1) {
            view = View.inflate(context, R.layout.fragment_work_recyclerview, null);
            holder = new ViewHolderRecyclerApply(view);
        } else if (viewType == 2) {
            view = View.inflate(context, R.layout.work_textitem, null);
            holder = new ViewHolderMyText(view);

        } else if (viewType == 3) {
            view = View.inflate(context, R.layout.fragment_work_recyclerview, null);
            holder = new ViewHolderRecyclerMyapply(view);

        } else if (viewType == 4) {
            view = View.inflate(context, R.layout.work_textitem, null);
            holder = new ViewHolderMoreText(view);
        } else {
            view = View.inflate(context, R.layout.fragment_work_recyclerview, null);
            holder = new ViewHolderRecyclerMoreapply(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not position; the final else assumes every remaining holder
        // is a ViewHolderRecyclerMoreapply.
        if (holder instanceof ViewHolderImage) {
            ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
            viewHolderImage.workImage.setImageResource(R.mipmap.banner);
        } else if (holder instanceof ViewHolderRecyclerApply) {
            final ViewHolderRecyclerApply viewHolderRecyclerApply = (ViewHolderRecyclerApply) holder;

            // A new WorkApplyAdapter is built over the full apply list on each bind; the collapsed
            // view is applied afterwards through develop.
            final WorkApplyAdapter workApplyAdapter = new WorkApplyAdapter(context,apply, R.layout.work_apply);
            // The shortened list is built only once, and only when apply has more than five items.
            // With seven items, collapsedApply becomes items 0–3 plus the up toggle at index 4,
            // giving five cells, which is one row of the five-column grid. The down toggle is then
            // inserted at index 4 of apply, which grows to eight and pushes old item 4 to index 5.
            if(apply.size()>5 && collapsedApply.isEmpty()){
                collapsedApply.addAll(apply.subList(0,4));
                SimulationBean up = new SimulationBean();
                up.setImage(R.mipmap.ic_up);
                up.setName("展开");
                collapsedApply.add(4,up);
                SimulationBean down = new SimulationBean();
                down.setImage(R.mipmap.ic_down);
                down.setName("收起");
                apply.add(4,down);
            }
            // With five or fewer items collapsedApply is empty, so the full list is shown with no
            // toggle.
            if (collapsed && !collapsedApply.isEmpty()) workApplyAdapter.develop(collapsedApply);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
            viewHolderRecyclerApply.workRecyclerView.setLayoutManager(gridLayoutManager);

            DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
            // Only the first bind adds the divider; without this check, each rebind of the same
            // RecyclerView would stack another decoration.
            if (viewHolderRecyclerApply.workRecyclerView.getItemDecorationCount() == 0)
                viewHolderRecyclerApply.workRecyclerView.addItemDecoration(divider);
            viewHolderRecyclerApply.workRecyclerView.setAdapter(workApplyAdapter);
            workApplyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {

                    // Once apply has more than five items, position 4 is a toggle in both lists.
                    // Tapping it hands the other list to develop and flips collapsed. Positions
                    // 0–3 are the same items in both lists, so indexing apply is right even while
                    // collapsed.
                    if(apply.size() > 5 && position == 4){
                        if(collapsed){
                            workApplyAdapter.develop(apply);
                            collapsed = false;
                        }else{
                            workApplyAdapter.develop(collapsedApply);
                            collapsed = true;
                        }
                    }else if (TextUtils.isEmpty(apply.get(position).getUniqueCode())) {
                        Toast.makeText(context, "应用即将上线，敬请期待", Toast.LENGTH_SHORT).show();
                    } else {
                        // The page URL is looked up from the item's module and function codes with
                        // page name index, then passed to the navigator under the key url.
                        String url = WeexPageMapping.getWXPageUrl(context, apply.get(position).getModuleCode(), apply.get(position).getFunctionCode(), "index");
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("url", url);
                        WXPageNavigator.startWXPageActivity(context, extra);
                    }

                }
            });

        } else if (holder instanceof ViewHolderMyText) {
            ViewHolderMyText viewHolderMyText = (ViewHolderMyText) holder;
            viewHolderMyText.workText.setText("我的应用");
        } else if (holder instanceof ViewHolderRecyclerMyapply) {
            ViewHolderRecyclerMyapply viewHolderRecyclerMyapply = (ViewHolderRecyclerMyapply) holder;
            // The my-apply grid uses four columns and is gated on isEnable. Enabled items open
            // their Weex page the same way as the apply grid; others get an error dialog through
            // LoadingDialog.
            viewHolderRecyclerMyapply.workRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            final WorkMyapplyAdapter workMyapplyAdapter = new WorkMyapplyAdapter(context,myApply, R.layout.work_myapply);
            DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
            if (viewHolderRecyclerMyapply.workRecyclerView.getItemDecorationCount() == 0)
                viewHolderRecyclerMyapply.workRecyclerView.addItemDecoration(divider);
            viewHolderRecyclerMyapply.workRecyclerView.setAdapter(workMyapplyAdapter);
            workMyapplyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {

                    if (myApply.get(position).isEnable()) {
                        String url = WeexPageMapping.getWXPageUrl(context, myApply.get(position).getModuleCode(), myApply.get(position).getFunctionCode(), "index");
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("url", url);
                        WXPageNavigator.startWXPageActivity(context, extra);
                    } else {
                        new LoadingDialog.Builder(context)
                                .showError("您没有该权限");
                    }
                }
            });
        } else if (holder instanceof ViewHolderMoreText) {
            ViewHolderMoreText viewHolderMoreText = (ViewHolderMoreText) holder;
            // With no more-apply items the whole moreLL header is hidden; the grid row below is
            // still bound, just over an empty list.
            if(moreApply.size() == 0){
                viewHolderMoreText.moreLL.setVisibility(View.GONE);
            }else {
                viewHolderMoreText.workText.setText("更多应用");
            }

        } else {
            ViewHolderRecyclerMoreapply viewHolderRecyclerMoreapply = (ViewHolderRecyclerMoreapply) holder;
            // The more-apply grid reuses WorkMyapplyAdapter with four columns and, unlike the
            // other two grids, adds no divider.
            viewHolderRecyclerMoreapply.workRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            final WorkMyapplyAdapter workMyapplyAdapter = new WorkMyapplyAdapter(context,moreApply, R.layout.work_myapply);
            viewHolderRecyclerMoreapply.workRecyclerView.setAdapter(workMyapplyAdapter);
            workMyapplyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {

                    // Once moreApply has more than four items, position 3, the last cell of the
                    // first four-column row, opens MoreApplyActivity instead of acting on that
                    // item. With six items, for example, the fourth cell opens the list page.
                    // Otherwise a non-empty uniqueCode gets a not-purchased toast and an empty one
                    // the coming-soon toast.
                    if(moreApply.size() > 4 && position == 3){
                        Intent intent = new Intent(context, MoreApplyActivity.class);
                        context.startActivity(intent);
                    }else if (!TextUtils.isEmpty(moreApply.get(position).getUniqueCode())) {
                        Toast.makeText(context,"您还没有购买该应用",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "应用即将上线，敬请期待", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at six whatever the lists hold, so empty lists still get their
        // header and grid rows.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {

        // The type equals the position for 0–4 and is 5 for anything after, matching the branches
        // in onCreateViewHolder.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == 3) {
            return 3;
        } else if (position == 4) {
            return 4;
        } else {
            return 5;
        }
    }

    class ViewHolderImage extends RecyclerView.ViewHolder {
        ImageView workImage;
        public ViewHolderImage(View itemView) {
            super(itemView);
            workImage = (ImageView) itemView.findViewById(R.id.workImage);
        }
    }

    /**
     * The three grid holders all look up work_recyclerView, because they share the same inflated
     * layout.
     */
    class ViewHolderRecyclerApply extends RecyclerView.ViewHolder {
        RecyclerView workRecyclerView;

        public ViewHolderRecyclerApply(View itemView) {
            super(itemView);
            workRecyclerView = (RecyclerView) itemView.findViewById(R.id.work_recyclerView);
        }
    }

    class ViewHolderMyText extends RecyclerView.ViewHolder {
        TextView workText;

        public ViewHolderMyText(View itemView) {
            super(itemView);
            workText = (TextView) itemView.findViewById(R.id.work_text);
        }
    }

    class ViewHolderRecyclerMyapply extends RecyclerView.ViewHolder {
        RecyclerView workRecyclerView;

        public ViewHolderRecyclerMyapply(View itemView) {
            super(itemView);
            workRecyclerView = (RecyclerView) itemView.findViewById(R.id.work_recyclerView);
        }
    }


    class ViewHolderMoreText extends RecyclerView.ViewHolder {
        TextView workText;
        /**
         * The enclosing LinearLayout is kept so the header can be hidden as a whole when moreApply
         * is empty.
         */
        LinearLayout moreLL;

        public ViewHolderMoreText(View itemView) {
            super(itemView);
            workText = (TextView) itemView.findViewById(R.id.work_text);
            moreLL = (LinearLayout) itemView.findViewById(R.id.moreLL);
        }
    }

    class ViewHolderRecyclerMoreapply extends RecyclerView.ViewHolder {
        RecyclerView workRecyclerView;

        public ViewHolderRecyclerMoreapply(View itemView) {
            super(itemView);
            workRecyclerView = (RecyclerView) itemView.findViewById(R.id.work_recyclerView);
        }
    }

}
