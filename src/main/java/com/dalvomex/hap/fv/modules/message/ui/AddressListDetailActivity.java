/*
 * Hosts an organization-tree detail screen. initData reads the Org and the node id from the
 * launching intent's "param2" and "param3" extras. It titles the screen with the name of the Org's
 * first child, when one exists, and adds an AddressListDetailFragment built from both values into
 * the frame container.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * 组织架构详情
 */
public class AddressListDetailActivity extends FrameActivity {
    private TextView tvTitle;
    private Org org;//组织信息
    private long orgid;//节点id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addresslist_detail;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView)findViewById(R.id.base_title);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        org = (Org) getIntent().getSerializableExtra("param2");
        // -1 is the default when the intent carries no "param3" extra; the fragment reads -1 as
        // "start navigation at the root".
        orgid = getIntent().getLongExtra("param3", -1);

        if(org !=null && org.getChildren() !=null && org.getChildren().size() > 0 && org.getChildren().get(0) != null){
            tvTitle.setText(org.getChildren().get(0).getOrgname());
        }
        AddressListDetailFragment fragment = AddressListDetailFragment.newInstance(org,orgid);
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        mTransaction.add(R.id.frame, fragment);
        mTransaction.commit();
    }

    @Override
    protected void processClick(View v) {

    }
}
