/*
 * Selects a single user within an org tree. The org comes from the argument Bundle, and the
 * adapter is built once from it. Tapping a user finishes with that user, unless inactive users are
 * excluded and the user is inactive, in which case a short toast is shown. The bottom bar is
 * collapsed and the check and limit callbacks do nothing.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SinglePersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

public class SinglePersonSelectorFragment extends AbsBaseSelectorFragment {
    private Org org;
    private SinglePersonSelectionAdapter orgAdapter;
    /**
     * Holds the result; created only when arguments exist, so onClickUserItem relies on arguments
     * having been set.
     */
    private ArrayList<User> selectedUsers;

    @Override
    protected void initArgumentsData() {
        if (getArguments() != null) {
            org = (Org) getArguments().getSerializable(ARG_PARAM2);
            selectedUsers = new ArrayList<>();
        }
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // Built once from the org and reused across calls.
        if (orgAdapter == null) {
            orgAdapter = new SinglePersonSelectionAdapter(getOrg(), getCanSelectNotActive());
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
     * Collapses the bottom bar to zero height; the cast requires RelativeLayout params.
     */
    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        ((RelativeLayout.LayoutParams) frameBottom.getLayoutParams()).height = 0;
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
        // A null or 0 active flag is treated as inactive; any other value lets the user through to
        // the else branch.
        if(getCanSelectNotActive() == Org.NOT_CAN_SELECT_NOTACTIVE &&
                (user.getCu_is_active() == null || user.getCu_is_active() == 0)) {
            Toast toast = Toast.makeText(getContext(), "未激活用户不可选", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
        else {
            // finish receives a list with this single user.
            selectedUsers.add(user);
            finish(selectedUsers);
        }
    }

    public static SinglePersonSelectorFragment newInstance(Org org) {
        SinglePersonSelectorFragment fragment = new SinglePersonSelectorFragment();
        Bundle args = new Bundle();
        // The org travels as a Serializable argument and is read back in initArgumentsData.
        args.putSerializable(ARG_PARAM2, org);
        fragment.setArguments(args);
        return fragment;
    }


}
