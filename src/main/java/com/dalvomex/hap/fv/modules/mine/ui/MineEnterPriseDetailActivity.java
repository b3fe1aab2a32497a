/*
 * Shows one enterprise whose name arrives in the "name" intent extra, and answers a tap on the
 * back_company button with a two-button dialog.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;

public class MineEnterPriseDetailActivity extends FrameActivity {
    private Button backCompany;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise_two;
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.base_title);
        backCompany = (Button) findViewById(R.id.back_company);
        TextView enterprise = (TextView) findViewById(R.id.enterprise);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("name");
        // A missing or empty name leaves both the title and the enterprise text as the layout set
        // them.
        if(!TextUtils.isEmpty(stringExtra)){
            title.setText(stringExtra);
            enterprise.setText(stringExtra);
        }

    }

    @Override
    protected void initListener() {
        backCompany.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        // Only back_company is handled here; any other id falls through the switch without effect.
        switch (v.getId()){
            case R.id.back_company:
                // The dialog is built with this activity as its context and shown at once.
                new AlertDialog.Builder(MineEnterPriseDetailActivity.this)
                        .setTitle("该功能正在开发中")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;

        }
    }
}
