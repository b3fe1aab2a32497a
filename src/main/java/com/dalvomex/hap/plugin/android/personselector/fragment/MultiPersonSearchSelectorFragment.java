package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiPersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results screen for picking several users. It has no root org or path, so the list adapter
 * is attached only when query calls setQueryOrg. The upper limit comes from arguments, while
 * newInstance sets the org and the selected-user list directly on the instance rather than through
 * the bundle. Check clicks change the shared selectedUsers list, refresh the confirm label and
 * recompute the org's selected users. The confirm button only notifies the listener.
 */
public class MultiPersonSearchSelectorFragment extends AbsPersonSearchFragment {
    private Button btEnsure;
    private int toplimit;
    private ArrayList<User> selectedUsers;
    private Org org;

    public static MultiPersonSearchSelectorFragment newInstance(int toplimit, Org org, ArrayList<User> selectedUsers) {
        MultiPersonSearchSelectorFragment fragment = new MultiPersonSearchSelectorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, toplimit);
        fragment.setArguments(args);

        // selectedUsers is kept by reference, so the caller's list sees every add and remove made
        // here.
        fragment.setOrg(org);
        fragment.setSelectedUsers(selectedUsers);
        return fragment;
    }

    public void setOrg(Org org) {
        this.org = org;
    }

    public void setSelectedUsers(ArrayList<User> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public MultiPersonSearchSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // Builds a new adapter with a null org, the limit, the shared selection and the inactive
        // setting; the base calls this only while its adapter is still null.
        return new MultiPersonSelectionAdapter(null,toplimit,selectedUsers,getCanSelectNotActive());
    }

    @Override
    protected Org getOrg() {
        // Returning null here and from getNavigationOrgs makes the base initData skip adapter
        // setup until a query runs.
        return null;
    }


    @Override
    protected List<Org> getNavigationOrgs() {
        return null;
    }


    @Override
    protected void initArgumentsData() {
        if (getArguments() != null) {
            // A missing argument leaves toplimit at 0, which updateBtEnsure treats as no limit.
            toplimit = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_person_selection_buttom_view, null);
        btEnsure = view.findViewById(R.id.btEnsure);
        btEnsure.setText(getBtName());
        frameBottom.addView(view);

        btEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // finish is not called here; the listener given through setListener decides what
                // confirm does.
                if (getListener() != null){
                    getListener().onClickEnture();
                }
            }
        });
    }

    @Override
    protected void onClickOrgItemCheckIcon(Object data, boolean ischecked) {
    }

    @Override
    protected void onClickUserItemCheckIcon(Object data, boolean ischecked) {
        // A checked click adds the user if absent. Any other case removes the user if present, so
        // a checked click on a user already in the list also removes it.
        if (ischecked && !selectedUsers.contains(data)) {
            selectedUsers.add((User) data);
        } else if (selectedUsers.contains(data)) {
            selectedUsers.remove(data);
        }
        updateBtEnsure();
    }

    private void updateBtEnsure(){
        if (selectedUsers.size() > 0) {
            // With toplimit 5 and 2 users chosen the label reads 确定(2/5); with toplimit 0 it reads
            // 确定(2).
            if (toplimit > 0){
                btEnsure.setText(getBtName() + "(" + selectedUsers.size() + "/"+toplimit +")");
            }else {
                btEnsure.setText(getBtName() + "(" + selectedUsers.size() + ")");
            }
        }else{
            btEnsure.setText(getBtName());
        }
        // The active style is applied even when the selection is empty.
        btEnsure.setBackgroundResource(R.drawable.person_selection_btn_ensure_selector);
        btEnsure.setTextColor(getResources().getColor(R.color.personselection_btn_select_text_color));
    }

    @Override
    protected void onClickUserIsFull() {
        Toast toast = Toast.makeText(context,"可选人数已达上限",Toast.LENGTH_LONG);
        VdsAgent.showToast(toast);
    }

    @Override
    protected void onClickOrgIsFull() {

    }

    @Override
    protected void afterClickCheck() {
        // Uses the org given to newInstance, so it must be non-null when any check click happens.
        org.computeSelectedUsers(getCanSelectNotActive());
    }

    @Override
    protected void onClickUserItem(User data) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the label when the fragment is shown again, because the shared selectedUsers
        // list can change while it is hidden.
        if (!hidden){
            updateBtEnsure();
        }
    }
}
