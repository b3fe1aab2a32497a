/*
 * Shows a fixed, locally built list of four extra apps in a vertical RecyclerView, with a header
 * title. Only a toast appears when a row is tapped. initView looks up the two views. initData
 * builds the SimulationMoreBean list, binds it through MoreAdapter and sets the click listener.
 */
package com.dalvomex.hap.fv.modules.work.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.work.business.SimulationMoreBean;
import com.dalvomex.hap.fv.modules.work.ui.adapter.MoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用界面
 */
public class MoreApplyActivity extends FrameActivity {
    private TextView baseTitle;//标题头
    private RecyclerView moreRecyclerView;
    private List<SimulationMoreBean> moreList;//数据源

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_apply;
    }

    @Override
    protected void initView() {
        baseTitle = findViewById(R.id.base_title);
        moreRecyclerView = findViewById(R.id.more_recyclerView);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Uses baseTitle and moreRecyclerView, so initView must already have run, or setText throws
     * NullPointerException.
     */
    @Override
    protected void initData() {
        baseTitle.setText("更多应用");
        // The list is rebuilt on each call, so entries never pile up. The adapter then gets this
        // same list object.
        moreList = new ArrayList<>();
        moreList.add(new SimulationMoreBean(R.mipmap.app_technology,"工艺卡","强化作业执行过程","内置风险识别及措施落实，降低人为因素造成的风险。让GB30871安全制度有效落地。"));
        moreList.add(new SimulationMoreBean(R.mipmap.app_supervise,"监督检查","强化作业执行过程","让GB30871安全制度有效落地；\n内置风险识别及措施落实，降低人为因素。"));
        moreList.add(new SimulationMoreBean(R.mipmap.app_repair,"设备检维修","强化作业执行过程","让GB30871安全制度有效落地；\n作业中各环节责任到人并留痕；"));
        moreList.add(new SimulationMoreBean(R.mipmap.contingency_management, "应急管理", "强化作业执行过程", "内置风险识别及措施落实，降低人为因素造成的风险。让GB30871安全制度有效落地。"));
        // A vertical, non-reversed LinearLayoutManager gives one row per bean, top to bottom in
        // the order added.
        moreRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MoreAdapter moreAdapter = new MoreAdapter(this, moreList, R.layout.more_item);
        moreRecyclerView.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // position indexes moreList directly, which is correct only while the adapter
                // shows this exact list unchanged. For example, tapping row 0 names "工艺卡". The
                // toast goes through VdsAgent so the GrowingIO agent can record it.
                VdsAgent.showToast(Toast.makeText(MoreApplyActivity.this, "您点击的是" + moreList.get(position).getTitle() + "的详情",
                        Toast.LENGTH_LONG));
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }
}
