package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Selector for choosing several organisations. The root org comes from arguments, the breadcrumb
 * starts at that root alone, and drilling down works only for orgs with children. Check clicks add
 * or remove orgs in the orgs list without duplicates; the root then recomputes its selected
 * children and the list redraws. A bottom bar holds a confirm button showing the count and a
 * switch whose state goes to the adapter. Confirm strips children and users from each chosen org
 * before handing the list to finish.
 */
public class MultiOrgSelectorFragment extends AbsBaseSelectorFragment {
    private Button btEnsure;
    private ArrayList<Org> orgs;
    private Switch switchAll;
    private TextView tvSwitch;
    private MultiOrgSelectionAdapter orgAdapter;
    /**
     * Mirrors the switch and is passed to orgAdapter on each change.
     */
    private boolean open = false;
    /**
     * Separate from the base class's private org field; both end up holding the argument org
     * because getOrg returns this one.
     */
    private Org org;

    public MultiOrgSelectorFragment() {
        // Required empty public constructor
    }


    @Override
    protected void initArgumentsData() {
        // orgs is created only when arguments exist; newInstance always sets them.
        if (getArguments() != null) {
            org = (Org) getArguments().getSerializable(ARG_PARAM2);
            orgs = new ArrayList<Org>();
        }
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // Cached so that the base class and the switch listener share one adapter instance.
        if (orgAdapter == null){
            orgAdapter = new MultiOrgSelectionAdapter(org);
        }
        return orgAdapter;
    }

    @Override
    protected Org getOrg() {
        return org;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        // A path of one entry, so initData opens the list at the root org.
        List<Org> orgs = new ArrayList<Org>();
        orgs.add(org);
        return orgs;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_org_selection_buttom_view, null);
        btEnsure = view.findViewById(R.id.btEnsure);
        btEnsure.setText(getBtName());
        switchAll = view.findViewById(R.id.switchAll);
        tvSwitch = view.findViewById(R.id.tvSwitch);
        frameBottom.addView(view);

        btEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With an empty selection the button does nothing.
                if (orgs.size() > 0) {
                    for (Org o : orgs){
                        // Clearing children and users on the Org objects held in orgs keeps the
                        // JSON down to the chosen orgs' own fields.
                        o.setChildren(null);
                        o.setUsers(null);
                    }
                    finish(orgs);
                }
            }
        });

        switchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    tvSwitch.setText("全选子集 : " + "开启");
                }else {
                    tvSwitch.setText("全选子集 : " + "关闭");
                }
                MultiOrgSelectorFragment.this.open = isChecked;
                orgAdapter.setOpen(open);
            }
        });
    }

    @Override
    protected void onClickOrgItemCheckIcon(Object data,boolean ischecked) {
        if (data != null){
            // data is cast to an ArrayList of Org. A checked click adds each one not yet present
            // and an unchecked click removes each one present; for example, checking [A,B] with
            // orgs = [B] gives [B,A].
            ArrayList<Org> clickedOrgs = (ArrayList<Org>) data;
            if (ischecked){
                for (Org o : clickedOrgs) {
                    if (!orgs.contains(o)) {
                        orgs.add(o);
                    }
                }
            }else {
                for (Org o : clickedOrgs) {
                    if (orgs.contains(o)) {
                        orgs.remove(o);
                    }
                }
            }
        }
        // Runs even when data is null, so the button always reflects the current count.
        updateBtEnsure();
    }

    @Override
    protected void onClickUserItemCheckIcon(Object data, boolean ischecked) {

    }

    @Override
    protected void onClickUserIsFull() {

    }

    @Override
    protected void onClickOrgIsFull() {

    }

    @Override
    protected void afterClickCheck() {
        // Recomputes selection state from the root after every check click, then redraws the list.
        org.computeSlectedChilds();
        orgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onClickUserItem(User data) {

    }

    @Override
    protected void onClickOrgItem(Org data) {
        // Orgs without children are not entered, so tapping one leaves the list unchanged.
        if (data != null && data.getChildCount() > 0){
            super.onClickOrgItem(data);
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment MultiOrgSelectorFragment.
     */
    public static MultiOrgSelectorFragment newInstance(Org data) {
        MultiOrgSelectorFragment fragment = new MultiOrgSelectorFragment();
        Bundle args = new Bundle();
        // The org is stored under ARG_PARAM2 and read back in initArgumentsData.
        args.putSerializable(ARG_PARAM2, data);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateBtEnsure(){
        // With a selection the button takes the active style and shows a count, so label 确定 with 3
        // orgs reads 确定(3). With none it is transparent and shows the plain label.
        if (orgs.size()>0) {
            btEnsure.setBackgroundResource(R.drawable.person_selection_btn_ensure_selector);
            btEnsure.setTextColor(getResources().getColor(R.color.personselection_btn_select_text_color));
            btEnsure.setText(getBtName() + "(" + orgs.size() + ")");
        }else{
            btEnsure.setBackgroundColor(Color.TRANSPARENT);
            btEnsure.setText(getBtName());
            btEnsure.setTextColor(getResources().getColor(R.color.navigation_text_selected_color));
        }
    }
}
