/*
 * A single-person selector fragment over an organization tree. newInstance packs the Org and the
 * node id into the arguments, and initArgumentsData reads them back. The inherited selector then
 * asks getOrg and getNavigationOrgs which nodes to show, and tapping a user opens
 * PersonCardActivity with that user and the Org.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.fragment.SinglePersonSelectorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选人员选择器
 */
public class AddressListDetailFragment extends SinglePersonSelectorFragment {
    private Org org;//组织信息
    private long orgid;//节点id
    private List<Org> navigationOrgs;

    /**
     * @param data 组织信息
     * @param orgid 节点id
     */
    public static AddressListDetailFragment newInstance(Org data,long orgid) {
        AddressListDetailFragment fragment = new AddressListDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("param2",data);
        // The long is autoboxed to a Long by putSerializable, which is why initArgumentsData casts
        // the value back to Long.
        args.putSerializable("param3",orgid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgumentsData() {
        if(getArguments() != null) {
            org = (Org)getArguments().getSerializable("param2");
            orgid = (Long)getArguments().getSerializable("param3");
        }
    }

    @Override
    protected void onClickUserItem(User user) {
        Intent intent = new Intent(context, PersonCardActivity.class);
        intent.putExtra(PersonCardActivity.class.getName(), user);
        intent.putExtra("param1",org);//组织信息
        startActivity(intent);
    }

    @Override
    protected Org getOrg() {
        return org;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        // Returns a one-element list holding the root when orgid is -1, or when
        // org.getNavigationOrgs(orgid) gives null or an empty list. Otherwise it returns whatever
        // path the Org gives for that id. For example, the "组织架构" entry passes -1 and gets [org].
        if(orgid == -1){//如果节点id没有指定，从根节点开始导航
            navigationOrgs = new ArrayList<>();
            navigationOrgs.add(org);
        }else {
            navigationOrgs = org.getNavigationOrgs(orgid);
            if(navigationOrgs == null || navigationOrgs.size()<=0){//说明节点id不等于任何一个组织节点的orgid，此时从根节点开始导航
                navigationOrgs = new ArrayList<>();
                navigationOrgs.add(org);
            }
        }
        return navigationOrgs;
    }
}
