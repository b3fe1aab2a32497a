/*
 * Picks one org. Tapping an org item finishes at once with a one-element list holding that org,
 * while the right-side action on an org with children goes through the base class's org handling
 * instead. The org tree comes from the argument Bundle, the bottom bar is collapsed, and the check
 * and limit callbacks do nothing.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SingleOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

public class SingleOrgSelectorFragment extends AbsBaseSelectorFragment {
    private Org org;
    private SingleOrgSelectionAdapter orgAdapter;
    /**
     * Result list handed to finish; created in initArgumentsData and filled by onClickOrgItem.
     */
    private ArrayList<Org> orgs;

    @Override
    protected void initArgumentsData() {
        if(getArguments() != null) {
            org = (Org) getArguments().getSerializable(ARG_PARAM2);
            orgs = new ArrayList<>();
        }
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        if(orgAdapter == null) {
            // Built once and reused across calls.
            orgAdapter = new SingleOrgSelectionAdapter(org);
        }
        return orgAdapter;
    }

    @Override
    protected Org getOrg() {
        return org;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        List<Org> orgs = new ArrayList<>();
        orgs.add(org);
        return orgs;
    }

    /**
     * Hides the bottom bar by setting its height to zero; the cast requires the frame's layout
     * params to be RelativeLayout params.
     */
    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        ((RelativeLayout.LayoutParams)frameBottom.getLayoutParams()).height = 0;
    }

    @Override
    protected void onClickOrgItemCheckIcon(Object data, boolean ischecked) {
    }

    @Override
    protected void onClickUserItemCheckIcon(Object data, boolean ischecked) {
    }

    @Override
    protected void onClickUserIsFull() {
    }

    @Override
    protected void onClickOrgIsFull() {
    }

    @Override
    protected void afterClickCheck() {
    }

    @Override
    protected void onClickUserItem(User user) {
    }

    @Override
    protected void onClickOrgItem(Org org) {
        // Children and users are cleared on the tapped org, so the returned org carries no
        // subtree.
        org.setChildren(null);
        org.setUsers(null);
        orgs.add(org);
        finish(orgs);
    }

    @Override
    protected void onClickOrgItemRight(Org entity) {
        super.onClickOrgItemRight(entity);
        if(entity.getChildCount() > 0) {
            // Calls the base class's onClickOrgItem directly, because this class's override would
            // finish with the org instead of showing its children.
            super.onClickOrgItem(entity);
        }
    }

    public static SingleOrgSelectorFragment newInstance(Org org) {
        SingleOrgSelectorFragment fragment = new SingleOrgSelectorFragment();
        Bundle args = new Bundle();
        // The org is stored as a Serializable argument and read back in initArgumentsData.
        args.putSerializable(ARG_PARAM2, org);
        fragment.setArguments(args);
        return fragment;
    }


}
