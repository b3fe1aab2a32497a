/*
 * Base screen for a selector. onCreate sets the layout, tints the status bar, reads options from
 * the "keyMap" intent extra and starts a DataRequestor fetch, then binds the title and back
 * button. When the fetch succeeds, the subclass builds a fragment from the OrgAllowAccess result
 * and it is added to the frame. When that fragment reports an event, the activity returns it under
 * "keyData" with PersonSlector.RESULT_CODE, calls PersonSlector.clear() and finishes. Subclasses
 * supply the fragment and a fallback title.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.plugin.android.personselector.web.DataRequestor;

import java.util.HashMap;

public abstract class AbsBaseSlectorActivity extends AppCompatActivity {

    private TextView tvTitle;
    private ImageView imgBack;
    private DataRequestor requestor;
    private HashMap data;
    private String btName;
    private String titleName;
    private String baseUrl;
    private String stoken;
    private String tid;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personselection_activity_org_selection);
        setStatusBar();
        // initData must run first because initView shows titleName, which initData resolves.
        initData();
        initView();
    }

    protected void initData() {
        // The "keyMap" extra is a precondition: without it data is null and the first containsKey
        // call throws.
        data = (HashMap) this.getIntent().getSerializableExtra("keyMap");
        if (data.containsKey("btName")) {
            btName = (String) data.get("btName");
        }
        if (data.containsKey("title")) {
            titleName = (String) data.get("title");
        }

        // An absent or empty "title" falls back to the subclass title.
        titleName = TextUtils.isEmpty(titleName) ? getTitleName() : titleName;

        if (data.containsKey("baseUrl")) {
            baseUrl = (String) data.get("baseUrl");
        }
        if (data.containsKey("stoken")) {
            stoken = (String) data.get("stoken");
        }
        if (data.containsKey("tid")) {
            // toString accepts a numeric tid, while the other string options are cast and must
            // already be Strings.
            tid = data.get("tid").toString();
        }
        if (data.containsKey("limit")) {
            // The cast needs an Integer value; without the key, limit stays 0.
            limit = (int) data.get("limit");
        }

        // Both version arguments are "0".
        requestor = new DataRequestor(this, baseUrl, stoken, tid, "0", "0");
        // Only success has an effect. On warning or error no fragment is added, and only
        // DataRequestor's error message is shown.
        requestor.execute(new NetKitCallBack<OrgAllowAccess>() {
            @Override
            public void success(OrgAllowAccess data) {
                initFragment(getFragment(data));
            }

            @Override
            public void warning(OrgAllowAccess data, Integer status, @NonNull String message, String messageLevel) {

            }

            @Override
            public void error(Throwable t) {

            }
        });
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(titleName);
    }

    public abstract AbsBaseSelectorFragment getFragment(OrgAllowAccess object);

    protected void initFragment(AbsBaseSelectorFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.personselection_activity_org_selection_frame, fragment);
        transaction.commit();
        // The listener and button name are set on the fragment right after the commit that
        // schedules it.
        fragment.setCallBack(new CallBack() {
            @Override
            public void onEvent(String event) {
                Intent i = new Intent();
                i.putExtra("keyData", event);
                setResult(PersonSlector.RESULT_CODE, i);
                PersonSlector.clear();
                finish();
            }
        });
        fragment.setBtName(btName);
    }

    private void setStatusBar() {
        // setStatusBarColor exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.personselection_title_bg_color));
        }
    }

    public abstract String getTitleName();

    /**
     * Returns 0 when no "limit" was passed.
     */
    public int getLimit() {
        return limit;
    }
}
