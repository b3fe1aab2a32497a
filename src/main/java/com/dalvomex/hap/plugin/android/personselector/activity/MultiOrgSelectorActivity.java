/*
 * Organization selector allowing several picks, with no search. Child counts are computed on the
 * loaded tree before it goes to MultiOrgSelectorFragment.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiOrgSelectorFragment;

public class MultiOrgSelectorActivity extends AbsBaseSelectorActivity {
    private String title = "组织选择器";
    @Override
    protected void initData() {
        super.initData();
        // Sets the window title; the on-screen title comes from the caller's "title" or from
        // getTitleName.
        setTitle(title);
    }
    @Override
    public String getTitleName() {
        return  title;
    }

    @Override
    public AbsBaseSelectorFragment getFragment(Org data) {
        data.computeChildCount();
        return MultiOrgSelectorFragment.newInstance(data);
    }
}
