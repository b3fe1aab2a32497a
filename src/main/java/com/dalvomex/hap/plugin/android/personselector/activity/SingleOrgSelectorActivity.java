/*
 * Organization selector allowing a single pick, with no search. Child counts are computed on the
 * loaded tree before it goes to SingleOrgSelectorFragment.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SingleOrgSelectorFragment;

public class SingleOrgSelectorActivity extends AbsBaseSelectorActivity {
    private String title = "组织选择器";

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
        data.computeChildCount();
        return SingleOrgSelectorFragment.newInstance(data);
    }
}
