/*
 * Selects a single user from search results. Tapping a user either rejects an inactive user with a
 * short toast or finishes with a one-element list. There is no org tree, so getOrg and
 * getNavigationOrgs return null, the adapter is built with no org, and the bottom bar is
 * collapsed.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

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

public class SinglePersonSearchSelectorFragment extends AbsPersonSearchFragment {

    private ArrayList<User> selectedUsers;

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // A new adapter with no org is created on every call.
        return new SinglePersonSelectionAdapter(null, getCanSelectNotActive());
    }

    @Override
    protected Org getOrg() {
        return null;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        return null;
    }

    @Override
    protected void initArgumentsData() {
        // No arguments are read; only the empty result list is prepared.
        selectedUsers = new ArrayList<>();
    }

    /**
     * Collapses the bottom bar to zero height; the cast requires RelativeLayout params.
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
        // A null active flag counts as inactive, as does 0.
        if(getCanSelectNotActive() == Org.NOT_CAN_SELECT_NOTACTIVE &&
                (user.getCu_is_active() == null || user.getCu_is_active() == 0)) {
            Toast toast = Toast.makeText(getContext(), "未激活用户不可选", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
        else {
            // finish receives a list holding just this user.
            selectedUsers.add(user);
            finish(selectedUsers);
        }
    }
}
