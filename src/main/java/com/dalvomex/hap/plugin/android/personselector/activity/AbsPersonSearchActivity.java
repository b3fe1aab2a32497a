/*
 * Adds a search bar to the base selector, replacing the title. The subclass's tree fragment and
 * its search fragment share one frame and are toggled with hide/show according to the search text.
 * The base class calls initPersonSearchFragment after the tree fragment is set up. That call
 * creates the search fragment, adds it and hides it again. curentFragment records which of the two
 * is visible, and every switch goes through swichFragment.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.broadcast.Action;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.dalvomex.hap.plugin.android.personselector.query.PinYin;

public abstract class AbsPersonSearchActivity extends AbsBaseSelectorActivity {
    private EditText editSearch;
    private ImageView imgDele;
    private AbsBaseSelectorFragment selectorFragment;
    private AbsPersonSearchFragment searchFragment;
    /**
     * The visible fragment; swichFragment hides it before showing the next.
     */
    private Fragment curentFragment;
    /**
     * The tree loaded by the base class, passed along with every query.
     */
    private Org org;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already read the parameters and started the data
        // request.
        PinYin.init(this);
        PinYin.validate();
    }

    @Override
    protected void initView() {
        // The base wiring runs first, so the back button works and the title is set before the
        // title is hidden.
        super.initView();
        findViewById(R.id.liSearch).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        editSearch = findViewById(R.id.editSearch);
        imgDele = findViewById(R.id.imgDele);
        imgDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleSearch();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so text made only of spaces counts as empty and returns to the
                // tree.
                AbsPersonSearchActivity.this.afterTextChanged(s.toString().trim());
            }
        });
    }
    private  void deleSearch(){
        // Clearing the text fires afterTextChanged with an empty string, which shows the tree and
        // hides the clear icon.
        editSearch.setText("");
    }

    /**
     * Runs on every edit, so typing "ab" queries "a" and then "ab". Before the data has loaded
     * both fragments are null, and only the clear icon's visibility changes.
     */
    private void afterTextChanged(String s){
        if(TextUtils.isEmpty(s)) {
            if(selectorFragment!=null){
                swichFragment(selectorFragment);
            }
            imgDele.setVisibility(View.GONE);
        }else{
            if(searchFragment != null){
                swichFragment(searchFragment);
                searchFragment.query(s,org);
            }
            imgDele.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void initPersonSearchFragment(AbsBaseSelectorFragment fragment, Org org,int canSelectNotActive) {
        // Stored first, so the queries in afterTextChanged use the loaded tree.
        this.org = org;
        super.initPersonSearchFragment(fragment,org,canSelectNotActive);
        selectorFragment = fragment;
        searchFragment = getPersonSearchFragment(org);
        // Confirming in the search view returns to the tree and clears the box.
        searchFragment.setListener(new AbsPersonSearchFragment.onClickEntureListener() {
            @Override
            public void onClickEnture() {
                swichFragment(selectorFragment);
                deleSearch();
            }
        });
        searchFragment.setCanSelectNotActive(canSelectNotActive);
        // Delivers the result the same way as the tree fragment's callback in the base class: a
        // broadcast plus the activity result, then finish.
        searchFragment.setCallBack(new CallBack() {
            @Override
            public void onEvent(String result) {
                Intent intent = new Intent(Action.PERSONSELECTOR_ACTION);
                intent.putExtra("keyData",result);
                sendBroadcast(intent);
                setResult(PersonSlector.RESULT_CODE, intent);
                finish();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The search fragment joins the tree fragment in the frame. It is marked current so that
        // the swichFragment call below hides it and leaves the tree visible at first.
        transaction.add(R.id.personselection_activity_org_selection_frame,searchFragment).commit();
        curentFragment = searchFragment;
        swichFragment(selectorFragment);

    }

    private void swichFragment(Fragment fragment){
        // Skips the work when the target is null or already visible, so repeated edits while
        // searching start no new transaction.
        if(fragment!=null&&fragment!=curentFragment){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(curentFragment).show(fragment).commit();
            curentFragment = fragment;
        }
    }
    public abstract AbsPersonSearchFragment getPersonSearchFragment(Org org);

}
