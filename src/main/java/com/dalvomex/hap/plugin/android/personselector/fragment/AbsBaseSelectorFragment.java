/*
 * Abstract base for the selector screens. It inflates one layout holding a horizontal breadcrumb
 * list of organisations, a vertical list of the current organisation's entries and a bottom frame,
 * and subclasses supply the list adapter, the starting organisation, the breadcrumb path and the
 * bottom controls. onCreate reads arguments through initArgumentsData, and onCreateView builds the
 * view once and caches it. initData wires the adapters only when both a root organisation and a
 * non-empty path exist. Row and check-icon clicks are routed by item type to the abstract hooks,
 * and finish serialises a result to JSON for the CallBack.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.RecycleNavigationAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.SuperEntity;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.listener.OnClickCheckImgListener;
import com.dalvomex.hap.plugin.android.personselector.listener.OnNavigationRecycleItemClickListener;
import com.dalvomex.hap.plugin.android.personselector.listener.OnRecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public abstract class AbsBaseSelectorFragment extends Fragment {
	private RecyclerView recycleNavigation;
	private RecyclerView recycleOrg;
	/**
	 * Label for the confirm button; setBtName keeps this default when it is given an empty or null
	 * value.
	 */
	private String btName= "确定";
	/**
	 * Reaches subclass adapters and Org computations through getCanSelectNotActive; it starts as
	 * Org.CAN_SELECT_NOTACTIVE.
	 */
	private int canSelectNotActive=Org.CAN_SELECT_NOTACTIVE;
	public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
	public static final String ARG_PARAM3 = "param3";
	public static final String ARG_PARAM4 = "param4";
	
	private Org org;
	/**
	 * Created by getAbsBaseAdapter, either in initData or lazily in setQueryOrg, and null until
	 * then, so onClickOrgItem must not run before one of those.
	 */
	AbsBaseAdapter adapter;
	private RecycleNavigationAdapter navigationAdapter;
	/**
	 * Breadcrumb path, handed by reference to navigationAdapter; appending to it and notifying the
	 * adapter shows a new crumb.
	 */
	private ArrayList<Org> navigationOrgs = new ArrayList<Org>();
	protected CallBack callBack;
	protected Context context;
	protected View view;
	private FrameLayout frameBottom;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context=context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// finish uses callBack, so setCallBack must be called again after any detach before a
		// result is delivered.
		callBack=null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so subclasses have their argument data ready when the adapter
		// and org getters are called.
		initArgumentsData();

	}

	protected abstract void initArgumentsData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached across calls, so a fragment returning from the back stack reuses the
		// inflated tree and does not repeat initView and initData.
		if (view==null){
			view = inflater.inflate(R.layout.personselection_fragment_org_selection, null);
			initView();
			initData();
		}
		return view;
	}

	private void initView() {
		recycleNavigation = view.findViewById(R.id.personselection_fragment_org_selection_recycle_navigation);
		recycleOrg = view.findViewById(R.id.personselection_fragment_org_selection_recycle_org);
		frameBottom = view.findViewById(R.id.frameBottom);
		// The bottom frame is filled before initData runs, so the subclass's buttons exist before
		// any check callback updates them.
		frameBottomAddChild(frameBottom);
	}

	private void initData() {
		org = getOrg();
		List<Org> orgs = getNavigationOrgs();
		// With a null org or an empty path, as the search subclass returns, no list adapter is
		// attached here and setQueryOrg attaches one later.
		if (org != null && orgs != null && orgs.size() >0) {
			//org list
			adapter = getAbsBaseAdapter();
			this.navigationOrgs.addAll(orgs);
			if (adapter != null) {
				LinearLayoutManager manager = new LinearLayoutManager(context);
				manager.setOrientation(LinearLayoutManager.VERTICAL);
				recycleOrg.setLayoutManager(manager);
				recycleOrg.setAdapter(adapter);
				adapter.setOnClickCheckImgListener(new MyOnClickCheckImgListener());
				adapter.setOnRecycleItemClickListener(new MyOnRecycleItemClickListener());
			}

			//navigation list
			navigationAdapter = new RecycleNavigationAdapter(this.navigationOrgs, context);
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recycleNavigation.setLayoutManager(manager);
			recycleNavigation.setAdapter(navigationAdapter);
			MyOnNavigationRecycleItemClickListener listener = new MyOnNavigationRecycleItemClickListener();
			navigationAdapter.setOnNavigationRecycleItemClickListener(listener);
			// Simulates a tap on the last crumb so the list opens at the deepest organisation of
			// the path; for a one-entry path [root], root's entries are shown.
			listener.OnNavigationRecycleItemClick(this.navigationOrgs.get(this.navigationOrgs.size()-1));
			recycleNavigation.smoothScrollToPosition(this.navigationOrgs.size()-1);
		}
	}
	
	public void setQueryOrg(Org org){
		// Lazily attaches the list adapter for fragments whose initData skipped it. The view must
		// already exist, because recycleOrg is set in initView.
		if (adapter==null){
			adapter = getAbsBaseAdapter();
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			recycleOrg.setLayoutManager(manager);
			recycleOrg.setAdapter(adapter);
			adapter.setOnClickCheckImgListener(new MyOnClickCheckImgListener());
			adapter.setOnRecycleItemClickListener(new MyOnRecycleItemClickListener());
		}
		adapter.setOrg(org);
		adapter.notifyDataSetChanged();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	protected abstract AbsBaseAdapter getAbsBaseAdapter();

	protected abstract Org getOrg();

	protected abstract List<Org> getNavigationOrgs();

	protected abstract void frameBottomAddChild(FrameLayout frameBottom);

	protected abstract void onClickOrgItemCheckIcon(Object data, boolean ischecked);

	protected abstract void onClickUserItemCheckIcon(Object data, boolean ischecked);

	protected abstract void afterClickCheck();

	protected abstract void onClickUserItem(User data);

	protected abstract void onClickUserIsFull();

	protected abstract void onClickOrgIsFull();

	protected void onClickOrgItemRight(Org data){

	};

	/**
	 * Default drill-down: it shows data's entries, scrolls to the top and pushes data onto the
	 * breadcrumb. Subclasses override it to restrict which orgs can be entered.
	 */
	protected void onClickOrgItem(Org data){
		adapter.setOrg(data);
		adapter.notifyDataSetChanged();
		recycleOrg.scrollToPosition(0);
		navigationOrgs.add(data);
		navigationAdapter.notifyDataSetChanged();
		recycleNavigation.smoothScrollToPosition(navigationOrgs.size()-1);
	}


	// item types: 1 = org, 2 = user, 4 = org right side
	class MyOnRecycleItemClickListener implements OnRecycleItemClickListener{
		@Override
		public void OnRecycleItemClick(int type, SuperEntity data) {
			if(type == AbsBaseAdapter.USER_TYPE){
				onClickUserItem((User) data);
			}else if (type == AbsBaseAdapter.ORG_TYPE){
				onClickOrgItem((Org) data);
			}else if (type == AbsBaseAdapter.ORG_RIGHT_TYPE){
				onClickOrgItemRight((Org) data);
			}
		}
	}

	class MyOnNavigationRecycleItemClickListener implements OnNavigationRecycleItemClickListener{
		@Override
		public void OnNavigationRecycleItemClick(Org org) {
			// Shows the tapped crumb's organisation. This listener does not trim navigationOrgs,
			// so later crumbs stay in the list.
			if (adapter!=null){
				adapter.setOrg(org);
				adapter.notifyDataSetChanged();
				recycleOrg.scrollToPosition(0);
			}
		}
	}

	class MyOnClickCheckImgListener implements OnClickCheckImgListener{
		@Override
		public void onClickCheckImg(int type, Object data, boolean ischecked) {
			// Only the user and org types reach a hook, but afterClickCheck runs for every check
			// click so subclasses can recompute selection state.
			if (type == AbsBaseAdapter.USER_TYPE){
				onClickUserItemCheckIcon(data,ischecked);
			}else if (type == AbsBaseAdapter.ORG_TYPE){
				onClickOrgItemCheckIcon(data,ischecked);
			}
            afterClickCheck();
		}

        @Override
        public void onClickUserIsFull() {
            AbsBaseSelectorFragment.this.onClickUserIsFull();
        }

        @Override
        public void onClickOrgIsFull() {
            AbsBaseSelectorFragment.this.onClickOrgIsFull();
        }
    }
	
	
	protected void finish(Object object){
		// Serialises object with a new Gson instance and passes the JSON string to callBack.
		callBack.onEvent(new Gson().toJson(object));
	}

	public String getBtName() {
		return btName;
	}

	public void setBtName(String btName) {
		this.btName = (TextUtils.isEmpty(btName))?this.btName:btName;
	}

	public int getCanSelectNotActive() {
		return canSelectNotActive;
	}

	public void setCanSelectNotActive(int canSelectNotActive) {
		this.canSelectNotActive = canSelectNotActive;
	}

	/**
	 * This and the next three overrides call the framework first, then forward the same lifecycle
	 * or visibility change to VdsAgent.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
