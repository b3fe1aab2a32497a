package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.query.QueryPersonTask;

import java.util.ArrayList;

/**
 * Adds search to the selector base. query runs QueryPersonTask for users matching a text within an
 * org, wraps the result in a new Org with selectAll set to null, and shows it through setQueryOrg.
 * The class also holds an optional listener for the confirm action.
 */
public abstract class AbsPersonSearchFragment extends AbsBaseSelectorFragment {
	private QueryPersonTask task = new QueryPersonTask();
	private ArrayList<User> users = new ArrayList<User>();
	private onClickEntureListener listener;
	public void query(String query, Org org){
		users.clear();
		users = task.queryUser(users, query,org);
		Org o = new Org();
		o.setSelectAll(null);
		o.setUsers(users);
		setQueryOrg(o);
	}

	public onClickEntureListener getListener() {
		return listener;
	}

	public void setListener(onClickEntureListener listener) {
		this.listener = listener;
	}

	public interface onClickEntureListener{
		void onClickEnture();
	}
}
