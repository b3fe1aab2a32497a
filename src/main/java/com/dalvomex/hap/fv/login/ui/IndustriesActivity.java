/*
 * Lists industries fetched from the passport service and returns the tapped one's code and name to
 * the caller as the activity result, then closes. The list field is filled in the success callback
 * and backs both the adapter and the lookup by tapped position.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.adapter.IndustryAdapter;
import com.dalvomex.hap.fv.login.business.IndustryDict;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业选择 activity
 */
public class IndustriesActivity extends FrameActivity {
    private ListView listview;
    /**
     * Shared by the adapter and the click handler, so a tapped row's position indexes straight
     * into it.
     */
    ArrayList<IndustryDict> list = new ArrayList<>();
    /**
     * Passed to setResult. It is 1, not RESULT_OK (-1), so the caller has to compare against 1.
     */
    private static final int RESULTCODE =1;
    private IndustryAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_industries;
    }

    @Override
    protected void initView() {
        TextView textView = (TextView) findViewById(R.id.base_title);
        String title = getResources().getString(R.string.selectorIndustry);
        textView.setText(title);
        listview = (ListView) findViewById(R.id.industriesLV);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        getIndustryNetMessage();
        // Set while the request may still be pending. Rows, and so taps, appear only after success
        // installs the adapter.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                IndustryDict industry = list.get(position);
                String industryCode = industry.getCode();
                Intent intent = new Intent();
                intent.putExtra("code",industryCode);
                intent.putExtra("name", industry.getName());
                setResult(RESULTCODE,intent);
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

    /*
    *获取行业信息
     */
    private void getIndustryNetMessage() {
        LoginInterface loginInterface = NetKit.getInstance().
                createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        NetKit.getInstance().action(loginInterface.getIndustry(), new NetKitCallBack<List<IndustryDict>>() {
            @Override
            public void success(List<IndustryDict> data) {
                // Appends the reply to the list, then builds a new adapter over it.
                list.addAll(data);
                adapter = new IndustryAdapter(list, IndustriesActivity.this);
                listview.setAdapter(adapter);
            }

            // Warnings and errors only log, which leaves the list empty and the screen without
            // rows.
            @Override
            public void warning(List<IndustryDict> data, Integer status, @NonNull String message, String messageLevel) {
                Log.i("tag", ""+message);
            }

            @Override
            public void error(Throwable t) {
                Log.i("tag", ""+t.getMessage());
            }
        });
    }
}
