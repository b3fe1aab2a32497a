/*
 * Shows one org's optional select-all row followed by its child orgs, each with a check image, and
 * turns taps on those images into calls on the Org selection methods. The open flag picks between
 * the OnOpen and OnClose method families; each fills a fresh list with the orgs it changed, which
 * is passed to the OnClickCheckImgListener along with whether the tap checked or unchecked.
 * Tapping a row body is forwarded to the item click listener. The handlers don't redraw the image,
 * so a new state shows once the rows are rebound.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.SelectAll;
import com.dalvomex.hap.plugin.android.personselector.viewholder.OrgViewHolder;
import com.dalvomex.hap.plugin.android.personselector.viewholder.SelectAllViewHolder;

import java.util.ArrayList;

public class MultiOrgSelectionAdapter extends AbsBaseAdapter {

    /**
     * Chooses which family of Org selection methods the check handlers call; false until setOpen
     * is called.
     */
    boolean open = false;

    public MultiOrgSelectionAdapter(Org org) {
        super(org);
    }

    public void setOpen(boolean open){
        this.open = open;
    }

    @Override
    protected void initData() {
        // A fresh list each time, so rows from the previous org are dropped; the select-all row,
        // when present, sits at position 0 before the children.
        dataList = new ArrayList<>();
        if (org != null) {

            if (org.getSelectAll() != null) {
                dataList.add(org.getSelectAll());
            }

            if (org.getChildren() != null){
                dataList.addAll(org.getChildren());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only org and select-all rows are bound here; this adapter's initData never adds users.
        switch (dataList.get(position).getType()) {
            case ORG_TYPE:
                final OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
                // Shadows the org field, which is why the select-all branch reaches the field
                // through MultiOrgSelectionAdapter.this.org.
                final Org org = (Org) dataList.get(position);

                orgViewHolder.tvOrg.setText(org.getOrgname());
                orgViewHolder.tvSelected.setText("" + org.getSelectedChilds());
                orgViewHolder.imgCheck.setVisibility(View.VISIBLE);

                // Only CHECKNULL shows the unchecked image; any other state shows it pressed.
                if (org.getCheckState() == Org.CHECKNULL) {
                    orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                } else {
                    orgViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                }

                // Without children the total and the arrow are hidden, though tvAll's text is
                // still set below.
                if (org.getChildCount() > 0) {
                    orgViewHolder.tvAll.setVisibility(View.VISIBLE);
                    orgViewHolder.imgInto.setVisibility(View.VISIBLE);
                } else {
                    orgViewHolder.tvAll.setVisibility(View.INVISIBLE);
                    orgViewHolder.imgInto.setVisibility(View.INVISIBLE);
                }

                // With a selection the two texts read as a fraction, e.g. 3 selected of 10
                // children shows "3" and "/10"; with none selected only "10" shows.
                if (org.getSelectedChilds() > 0){
                    orgViewHolder.tvSelected.setVisibility(View.VISIBLE);
                    orgViewHolder.tvAll.setText("/" + org.getChildCount());
                } else {
                    orgViewHolder.tvSelected.setVisibility(View.INVISIBLE);
                    orgViewHolder.tvAll.setText("" + org.getChildCount());
                }

                orgViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        ArrayList<Org> orgs = new ArrayList<>();
                        boolean ischecked;
                        // Only a fully checked org is unchecked by a tap; any other state counts
                        // as unchecked and gets selected.
                        if (org.getCheckState() == Org.CHECKALL) {
                            ischecked = false;
                            if (open) {
                                // A row org passes true as the second argument, while the
                                // select-all row passes false on the parent org.
                                org.selectNullOnOpen(orgs, true);
                            } else {
                                org.selectNullOnClose(orgs);
                            }
                        } else {
                            ischecked = true;
                            if (open){
                                org.selectOnOpen(orgs, true);
                            } else {
                                org.selectOnClose(orgs);
                            }
                        }

                        if (listener != null) {
                            // Reports ORG_TYPE together with the orgs the selection method put
                            // into orgs.
                            listener.onClickCheckImg(ORG_TYPE, orgs, ischecked);
                        }
                    }
                });

                orgViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view ) {
                        VdsAgent.onClick(this, view);
                        //条目点击事件
                        if (itemClickListener != null) {
                            itemClickListener.OnRecycleItemClick(ORG_TYPE, org);
                        }
                    }
                });
                break;

            case SELECT_TYPE:
                SelectAllViewHolder selectAllViewHolder = (SelectAllViewHolder) holder;
                final SelectAll selectAll = (SelectAll) dataList.get(position);

                // The select-all row's image follows its own isSelectAll flag, where 1 means
                // selected.
                if (selectAll.getIsSelectAll() == 1) {
                    selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_pressed);
                } else {
                    selectAllViewHolder.imgCheck.setImageResource(R.mipmap.selection_list_item_check_img_normal);
                }

                selectAllViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        ArrayList<Org> orgs = new ArrayList<>();
                        boolean ischecked;
                        if (selectAll.getIsSelectAll() == 1) {
                            ischecked = false;
                            if (open) {
                                // Acts on the parent org held by the adapter, not on any single
                                // row.
                                MultiOrgSelectionAdapter.this.org.selectNullOnOpen(orgs, false);
                            } else {
                                MultiOrgSelectionAdapter.this.org.selectAllNullOnClose(orgs);
                            }
                        } else {
                            ischecked = true;
                            if (open){
                                MultiOrgSelectionAdapter.this.org.selectOnOpen(orgs, false);
                            } else {
                                MultiOrgSelectionAdapter.this.org.selectAllOnClose(orgs);
                            }
                        }

                        if (listener != null) {
                            // Also reported as ORG_TYPE, so the listener cannot tell this tap from
                            // a single org row's tap by type alone.
                            listener.onClickCheckImg(ORG_TYPE, orgs, ischecked);
                        }
                    }
                });
                break;
        }
    }
}
