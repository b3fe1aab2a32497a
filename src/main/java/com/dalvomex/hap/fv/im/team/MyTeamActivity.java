/*
 * Lists the teams the user belongs to, with a search box that filters them as you type, and opens
 * a team's chat when one is tapped. onCreate looks up the views, then sets up the contact data
 * provider for item type 2, a grouping strategy and the adapter. Every text change, Enter key
 * release and resume passes through query, which turns blank text into a null query, meaning an
 * unfiltered list. The adapter is shared by the query calls and the click handler, which reads the
 * tapped item from it.
 */
package com.dalvomex.hap.fv.im.team;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.im.business.ContactHolder;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.MsgHolder;
import com.netease.nim.uikit.common.activity.UI;

/**
 * @Description: 我的群组
 * @Package: com.dalvomex.hap.fv.im.team
 */
public class MyTeamActivity extends UI implements AdapterView.OnItemClickListener{
    private ImageView iv_back;
    private ListView lvContacts;
    private ContactDataAdapter adapter;
    private IContactDataProvider dataProvider;
    private SearchGroupStrategy searchGroupStrategy;
    private EditText edit_search;
    private ImageView iv_del;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads the list unfiltered and clears the search box;
        // clearing the box fires onTextChanged, which runs a null query again.
        query(null);
        edit_search.setText(null);
    }

    private void initData() {
        searchGroupStrategy = new SearchGroupStrategy();
        // The provider is created for item type 2 only, the same type the grouping strategy and
        // the click handler act on.
        dataProvider = new ContactDataProvider(null, new int[]{2});
        adapter = new ContactDataAdapter(this, searchGroupStrategy, dataProvider);

        // Must run after the adapter is created, since it registers the view holders and attaches
        // the adapter to the list before the first query.
        setAdapterMessage();
        query(null);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change in scroll state hides the soft keyboard, so it does not cover results
                // while the user browses.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        edit_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one Enter press runs the query once; returning
                // false lets the event continue to the view.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MyTeamActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    query(edit_search.getText().toString());
                }
                return false;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Queries on every keystroke, so the list follows the box without pressing Enter.
                query(edit_search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null){
                    // The clear button is shown only while the box holds text.
                    if(editable.length() > 0){
                        iv_del.setVisibility(View.VISIBLE);
                    }else {
                        iv_del.setVisibility(View.GONE);
                    }
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                edit_search.setText(null);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lvContacts = (ListView) findViewById(R.id.searchResultList);
        edit_search = (EditText) findViewById(R.id.edit_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
    }

    private void setAdapterMessage(){
        // View holders are keyed by item type: -1 for group labels, 1 and 2 for contacts, 4 for
        // message-history entries.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        adapter.addViewHolder(2, ContactHolder.class);

        adapter.addViewHolder(4, MsgHolder.class); // 搜索消息历史
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);

        // Only team items (type 2) open a chat, using the item's contact id as the team id; taps
        // on labels or any other type do nothing.
        switch (item.getItemType()) {
            case 2:
                SessionHelper.startTeamSession(MyTeamActivity.this, ((ContactItem) item).getContact().getContactId());
                break;
        }
    }

    private void query(String text){
        TextQuery query = null;
        // An empty or null string becomes a null query rather than a TextQuery.
        if (!TextUtils.isEmpty(text)) {
            query = new TextQuery(text);
        }
        // The adapter is null until initData runs, so this guard makes early calls do nothing.
        if (adapter != null) {
            adapter.query(query);
        }
    }

    /**
     * Registers two groups, "?" and "TEAM", and puts every type 2 item under "TEAM" with the title
     * "我的群组"; belongs returns null for every other item type.
     */
    private static class SearchGroupStrategy extends ContactGroupStrategy {
        SearchGroupStrategy() {
            add("?", 0, "");
            add("TEAM", 2, "我的群组");
        }

        @Override
        public String belongs(AbsContactItem item) {
            String key = null;
            switch (item.getItemType()) {
                case 2:
                    key = "TEAM";
                    break;
            }
            return key;
        }
    }

}
