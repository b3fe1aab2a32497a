/*
 * Lets the user tick several users, either one at a time or all of an org's users at once, and
 * returns them when the bottom confirm button is pressed. The root org, the selected-user list and
 * the limit are injected by newInstance. The list is passed to the adapter and changed by the
 * check-icon callbacks. After each change updateBtEnsure restyles and relabels the button, and
 * afterClickCheck or a return from hiding recomputes the org's selection state and redraws the
 * list.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.graphics.Color;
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

public class MultiPersonSelectorFragment extends AbsBaseSelectorFragment {
    /**
     * Root of the tree, set through setOrg rather than the argument Bundle; it is dereferenced in
     * initArgumentsData when inactive users are excluded, so it must be set before then.
     */
    private Org org;
    private MultiPersonSelectionAdapter orgAdapter;
    /**
     * Current selection, changed in place by the check-icon callbacks; contains checks before
     * adding avoid duplicate entries.
     */
    private ArrayList<User> selectedUsers;
    /**
     * Maximum number of selections; a value of 0 or less makes the button show only the count.
     */
    private int toplimit;
    private Button btEnsure;


    @Override
    protected void initArgumentsData() {
        if (getArguments() != null) {
            toplimit = getArguments().getInt(ARG_PARAM1);
            // When inactive users cannot be selected, the org computes its active-user count here.
            if(getCanSelectNotActive() == Org.NOT_CAN_SELECT_NOTACTIVE){
                org.computeActiveUserCount();
            }
        }
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // Built once and reused, so afterClickCheck and onHiddenChanged refresh the same instance.
        if(orgAdapter == null) {
            orgAdapter = new MultiPersonSelectionAdapter(org, toplimit, selectedUsers, getCanSelectNotActive());
        }
        return orgAdapter;
    }

    @Override
    protected Org getOrg() {
        return org;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        List<Org> orgs = new ArrayList<>();
        orgs.add(org);
        return orgs;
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
                // With an empty selection the confirm button does nothing.
                if(selectedUsers.size() > 0){
                    finish(selectedUsers);
                }


            }
        });
    }

    @Override
    protected void onClickOrgItemCheckIcon(Object data, boolean ischecked) {
        if (data != null) {
            // For an org check icon the payload is that org's list of users; checking adds each
            // user not yet present and unchecking removes each present one, matched through
            // contains and therefore User.equals.
            ArrayList<User> users = (ArrayList<User>) data;
            if (ischecked) {
                for (User u : users) {
                    if (!selectedUsers.contains(u)) {
                        selectedUsers.add(u);
                    }
                }
            }
            else {
                for (User u : users) {
                    if (selectedUsers.contains(u)) {
                        selectedUsers.remove(u);
                    }
                }
            }
        }
        updateBtEnsure();
    }

    @Override
    protected void onClickUserItemCheckIcon(Object data, boolean ischecked) {
        // Adds when checked and not yet present; otherwise removes the user if present, which also
        // happens when an already selected user is checked.
        if (ischecked && !selectedUsers.contains(data)) {
            selectedUsers.add((User) data);
        }
        else if (selectedUsers.contains(data)) {
            selectedUsers.remove(data);
        }
        updateBtEnsure();
    }

    @Override
    protected void onClickUserIsFull() {
        Toast toast = Toast.makeText(context, "可选人数已达上限", Toast.LENGTH_LONG);
        VdsAgent.showToast(toast);
    }

    @Override
    protected void onClickOrgIsFull() {
        Toast toast = Toast.makeText(context, "部门全选后，会超过可选人数上限", Toast.LENGTH_LONG);
        VdsAgent.showToast(toast);
    }

    @Override
    protected void onClickUserItem(User user) {
    }

    @Override
    protected void afterClickCheck() {
        // Lets the org recompute its selected users before redrawing, so the tree's check marks
        // follow the change just made.
        org.computeSelectedUsers(getCanSelectNotActive());
        orgAdapter.notifyDataSetChanged();
    }

    public static MultiPersonSelectorFragment newInstance(int toplimit, Org org, ArrayList<User> selectedUsers) {
        MultiPersonSelectorFragment fragment = new MultiPersonSelectorFragment();
        Bundle args = new Bundle();
        // Only the limit travels in the Bundle; the org and the selection are set on the instance
        // directly.
        args.putInt(ARG_PARAM1, toplimit);
        fragment.setArguments(args);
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

    /**
     * Example: with button name N, 3 selected and toplimit 10 the label is N(3/10); with toplimit
     * 0 it is N(3); with nothing selected the background turns transparent and the plain name is
     * shown.
     */
    private void updateBtEnsure(){
        if(selectedUsers.size() > 0){
            btEnsure.setBackgroundResource(R.drawable.person_selection_btn_ensure_selector);
            btEnsure.setTextColor(getResources().getColor(R.color.personselection_btn_select_text_color));
            if(toplimit > 0){
                btEnsure.setText(getBtName()+"("+selectedUsers.size()+"/"+toplimit+")");
            }else{
                btEnsure.setText(getBtName()+"("+selectedUsers.size()+")");
            }
        }else{
            btEnsure.setBackgroundColor(Color.TRANSPARENT);
            btEnsure.setText(getBtName());
            btEnsure.setTextColor(getResources().getColor(R.color.navigation_text_selected_color));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, tree state, list and button are all rebuilt from selectedUsers.
        if(!hidden){
            org.computeSelectedUsers(getCanSelectNotActive());
            orgAdapter.notifyDataSetChanged();
            updateBtEnsure();
        }
    }
}
