/*
 * Lets the user pick an industry from a list loaded from the server. initData builds a
 * MineInterface on AppData's "sy_m" URL and calls getBusiness. The list, its layout manager,
 * divider and adapter are set up only when the success callback runs, so the RecyclerView stays
 * empty until then. Tapping a row writes that industry's name into the "industry" shared
 * preferences and finishes this screen. Warnings and errors have empty handlers, so on failure the
 * list just stays empty.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.BaseRecyclerAdapter;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.IndustryDict;
import com.dalvomex.hap.fv.modules.mine.adapter.MineBusinessAdapter;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

import java.util.List;

/**
 * 描述: 选择行业
 */

public class BusinessDictionary extends FrameActivity {

    /**
     * Bound in initView. It is only given a layout manager and adapter inside the success callback
     * of initData.
     */
    private RecyclerView businessRecyc;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_dictionary;
    }

    @Override
    protected void initView() {

        TextView base_title = (TextView) findViewById(R.id.base_title);
        base_title.setText(getResources().getString(R.string.selectorIndustry));

        businessRecyc = (RecyclerView) findViewById(R.id.businessRecyc);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Starts as null so that a failure in createInterface leaves it null and skips the request
        // below.
        MineInterface anInterface = null;
        try {
            anInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If createInterface threw, no request is sent and the screen shows an empty list.
        if (anInterface != null) {
            NetKit.getInstance().action(anInterface.getBusiness(), new NetKitCallBack<List<IndustryDict>>() {
                @Override
                public void success(final List<IndustryDict> data) {

                    businessRecyc.setLayoutManager(new LinearLayoutManager(BusinessDictionary.this));
                    // The data list is captured as final so the click handler can look up the
                    // tapped row by its position.
                    final MineBusinessAdapter mineBusinessAdapter = new MineBusinessAdapter(BusinessDictionary.this, data, R.layout.mine_business_item);
                    DividerItemDecoration divider = new DividerItemDecoration(BusinessDictionary.this, DividerItemDecoration.VERTICAL);
                    // The vertical divider's drawable is swapped for R.drawable.business_divider
                    // before it is attached.
                    divider.setDrawable(ContextCompat.getDrawable(BusinessDictionary.this, R.drawable.business_divider));
                    businessRecyc.addItemDecoration(divider);

                    businessRecyc.setAdapter(mineBusinessAdapter);

                    mineBusinessAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView parent, View view, int position) {
                            // The chosen industry name is handed back through the "industry"
                            // preferences under the key "name", which MineDataActivity shows.
                            SharedPreferences sp = getSharedPreferences("industry", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("name", data.get(position).getName());
                            // commit() writes synchronously, so the name is already stored when
                            // finish() returns control to the previous screen.
                            editor.commit();
                            finish();
                        }
                    });
                }

                // The warning is ignored, so no list is shown and the user gets no message.
                @Override
                public void warning(List<IndustryDict> data, Integer status, @NonNull String message, String messageLevel) {
                }

                // Network failures are ignored too, which leaves the list empty.
                @Override
                public void error(Throwable t) {
                }
            });
        }

    }

    @Override
    protected void processClick(View v) {

    }

}
