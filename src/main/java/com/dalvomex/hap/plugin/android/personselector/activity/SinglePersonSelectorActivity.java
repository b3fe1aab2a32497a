/*
 * Person selector allowing a single pick, with search. User counts are computed on the loaded tree
 * before it goes to SinglePersonSelectorFragment.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SinglePersonSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SinglePersonSelectorFragment;

public class SinglePersonSelectorActivity extends AbsPersonSearchActivity {
    private String title = "人员选择器";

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
        data.computeUserCount();
        return SinglePersonSelectorFragment.newInstance(data);
    }

    @Override
    public AbsPersonSearchFragment getPersonSearchFragment(Org org) {
        // Unlike the tree fragment, the search fragment is built without the tree; the activity
        // supplies the tree with each query.
        return new SinglePersonSearchSelectorFragment();
    }


}
