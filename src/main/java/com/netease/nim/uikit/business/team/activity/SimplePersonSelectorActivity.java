/*
 * Lets the user tick people from a list passed in the start intent, keyed by this class's name.
 * The handler returns the ids of ticked people with RESULT_OK. The OK handler reads the check
 * flags of the same list objects it gave the adapter.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.adapter.SimplePersonSelectorAdapter;
import com.netease.nim.uikit.business.team.model.SimplePersonEntity;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * 从给定人员中勾选(可全选)；确定后以 RESULT_OK 返回所勾选人员的 id 列表 "result_data"。
 * 人员列表以本类类名为键传入。
 */
public class SimplePersonSelectorActivity extends UI {

    public static final String RESULT_DATA = "result_data";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_person_selector_activity);
        // The extra key is this class's full name, so anyone starting this screen must put the
        // list under that same key.
        final List<SimplePersonEntity> list = (List<SimplePersonEntity>) getIntent().getSerializableExtra(SimplePersonSelectorActivity.class.getName());
        ((TextView) findViewById(R.id.base_title)).setText("选择人员");
        // Back finishes without setResult, so the caller sees RESULT_CANCELED.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        RecyclerView recycler = findViewById(R.id.simple_person_list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new SimplePersonSelectorAdapter(list));
        findViewById(R.id.simple_person_ok).setOnClickListener(v -> {
            ArrayList<String> ids = new ArrayList<>();
            for (SimplePersonEntity entity : list) {
                // Only type 2 rows give ids; the select-all row is skipped even when ticked. If
                // nothing is ticked, an empty list is returned.
                if (entity.getType() == 2 && entity.isCheck()) ids.add(entity.getId());
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, ids));
            finish();
        });
    }
}
