/*
 * Person selector allowing several picks, with search. The tree fragment and the search fragment
 * receive the same limit and the one selectedUsers list held here.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiPersonSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiPersonSelectorFragment;

import java.util.ArrayList;

public class MultiPersonSelecorActivity extends AbsPersonSearchActivity {
    private String title = "人员选择器";
    private ArrayList<User> selectedUsers = new ArrayList<>();
    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public String getTitleName() {
        return title;
    }

    @Override
    public AbsBaseSelectorFragment getFragment(Org data) {
        // The base class calls this before getPersonSearchFragment, so the search fragment gets
        // the same Org with user counts already computed.
        data.computeUserCount();
        return MultiPersonSelectorFragment.newInstance(getLimit(),data,selectedUsers);
    }

    @Override
    public AbsPersonSearchFragment getPersonSearchFragment(Org data) {
        return MultiPersonSearchSelectorFragment.newInstance(getLimit(),data,selectedUsers);
    }
}
