/*
 * Lists the enterprises (tenants) the signed-in user owns and opens a detail screen for the tapped
 * one. initView caches the login info. initData then marks which owned tenant matches the current
 * tenant and hands the list to MineEnterPriseAdapter in a vertical RecyclerView.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.mine.adapter.MineEnterPriseAdapter;

import java.util.List;

public class MineEnterPriseActivity extends FrameActivity {

    private RecyclerView rvEnterprise;
    private LoginInfo loginInfo;
    private MineEnterPriseAdapter mineEnterPriseAdapter;
    private List<LoginInfo.OwnTenantVOsBean> ownTenantVOs;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise;
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.base_title);
        title.setText("我的企业");
        rvEnterprise = (RecyclerView) findViewById(R.id.rv_enterprise);
        loginInfo = AppData.getInstance().getLoginInfo();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void initData() {
        // With no login info nothing is set up, so the RecyclerView gets no layout manager or
        // adapter.
        if(loginInfo!=null) {
            final List<LoginInfo.OwnTenantVOsBean> ownTenantVOs = loginInfo.getOwnTenantVOs();
            LoginInfo.TenantVOBean tenantVO = loginInfo.getTenantVO();

            // The current flag is set by comparing tenant ids: the entry whose id equals the
            // current tenant's gets true, and all others get false. If either the list or the
            // current tenant is null, the flags are left as they were, but the adapter is still
            // built with them.
            if (ownTenantVOs != null && tenantVO != null) {
                for (LoginInfo.OwnTenantVOsBean tenantVOBean : ownTenantVOs) {
                    Long tenantId = tenantVOBean.getTenantid();
                    if (tenantId.equals(tenantVO.getTenantid())) {
                        tenantVOBean.setCurrent(true);
                    } else {
                        tenantVOBean.setCurrent(false);
                    }
                }
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvEnterprise.setLayoutManager(linearLayoutManager);
            mineEnterPriseAdapter = new MineEnterPriseAdapter(this, ownTenantVOs, tenantVO);
            rvEnterprise.setAdapter(mineEnterPriseAdapter);
            mineEnterPriseAdapter.notifyDataSetChanged();
            mineEnterPriseAdapter.setOnItemClickListener(new MineEnterPriseAdapter.onItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    // The click looks up the tapped entry in the same list given to the adapter,
                    // so the position indexes it directly. Only the tenant name is passed on,
                    // under the extra key "name", which the detail screen reads.
                    LoginInfo.OwnTenantVOsBean ownTenantVOsBean = ownTenantVOs.get(position);
                    if (ownTenantVOsBean != null) {
                        Intent intent = new Intent(MineEnterPriseActivity.this, MineEnterPriseDetailActivity.class);
                        intent.putExtra("name", ownTenantVOsBean.getTenantname());
                        startActivity(intent);
                    }
                }
            });
        }

    }


    @Override
    protected void processClick(View v) {

    }
}
