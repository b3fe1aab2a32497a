/*
 * Runs a global search screen over the signed-in user's cached people, teams and message history,
 * with a tab group that picks which item kinds are searched. initData loads the cached user list
 * from the login info and builds a ContactDataProvider and adapter for the starting tab through
 * one of the check methods. initListener then wires the search field, the list and the avatar
 * callbacks. Each tab switch replaces dataProvider and adapter and re-runs the query with the text
 * already typed. Taps on rows, avatars and group footers open chat sessions, person cards, a
 * detail screen or a dial sheet, and Constant.isShowIM() decides whether chat or the person card
 * is used for people.
 */
package com.dalvomex.hap.fv.im.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.im.business.ContactHolder;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.plugin.android.actionsheet.ActionSheet;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.model.MyContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.BottomHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.MsgHolder;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局搜索页面
 */
public class GlobalSearchActivity extends UI implements AdapterView.OnItemClickListener {

    /**
     * Replaced together with adapter on every checkAll, checkFriend, checkGroup or checkMsg call;
     * the int array passed to it lists the item types to search.
     */
    private IContactDataProvider dataProvider;
    /**
     * Current result adapter. The query listeners read this field on each event, so they always
     * reach the adapter of the most recently built tab.
     */
    private ContactDataAdapter adapter;
    private ListView lvContacts;
    private SearchGroupStrategy searchGroupStrategy;
    private ImageView iv_back;
    /**
     * Activation flag of the user last examined in onItemClick; only the value 1 counts as active,
     * and null or any other value is treated as inactive.
     */
    private Integer cu_is_active;
    /**
     * Row from the most recent list click, kept from onItemClick.
     */
    private AbsContactItem item;
    private ImageView iv_del;
    private EditText edit_search;
    private RadioGroup radioGroup;
    private RadioButton rb_0;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    private LoginInfo loginUserInfo;
    /**
     * Stays null when AppData has no login info. The contact and avatar handlers scan it to map a
     * contact id back to a User.
     */
    private List<User> userListFromCache = null;
    private RelativeLayout mRl_null;

    /**
     * Starts the screen with an explicit intent that carries no extras, so the search field begins
     * empty.
     */
    public static final void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, GlobalSearchActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView binds the views that the check methods in initData read, such as
        // edit_search and lvContacts.
        setContentView(R.layout.global_search_result);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lvContacts = (ListView) findViewById(R.id.searchResultList);
        edit_search = (EditText) findViewById(R.id.edit_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        radioGroup = (RadioGroup) findViewById(R.id.rg_contacts);
        rb_0 = (RadioButton) findViewById(R.id.rb_0);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        mRl_null = (RelativeLayout) findViewById(R.id.mrl_nulls);
    }


    /**
     * Loads the user cache keyed by user id and tenant id, builds the starting tab, then attaches
     * listeners. The tab must exist first because initListener calls clickMoreListener on the
     * adapter that the tab creates.
     */
    private void initData() {
        loginUserInfo = AppData.getInstance().getLoginInfo();
        if (loginUserInfo != null) {
            String userid = loginUserInfo.getUserVO().getUserid().toString();
            String tenantid = loginUserInfo.getTenantVO().getTenantid().toString();
            userListFromCache = PersonSlector.getUserListFromCache(userid,tenantid);
        }
        // With IM shown, the tab group is visible and the screen starts on all kinds (types 1, 2
        // and 4). Otherwise the tabs are hidden and only contacts (type 1) are searched.
        if(Constant.isShowIM()) {
            radioGroup.setVisibility(View.VISIBLE);
            checkAll();
        }else{
            radioGroup.setVisibility(View.GONE);
            checkFriend();

        }
        initListener();
    }

    private void initListener() {
        edit_search.setFocusable(true);
        edit_search.setFocusableInTouchMode(true);
        lvContacts.setOnItemClickListener(this);
        clickMoreListener();//更多的监听
        //RadioGroup改变监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id rebuilds the provider and adapter for its tab and reruns the
                // current text. setChecked calls made by the more-footer listener also trigger
                // this callback when they change the checked button, so that tab is set up here as
                // well.
                switch (checkedId) {
                    case R.id.rb_0:
                        checkAll();
                        break;
                    case R.id.rb_1:
                        checkFriend();
                        break;
                    case R.id.rb_2:
                        checkGroup();
                        break;
                    case R.id.rb_3:
                        checkMsg();
                        break;
                    default:
                        break;
                }
            }
        });
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change calls showKeyboard(false), so the keyboard is put away
                // as soon as the user scrolls the results.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //软键盘点击事件
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the Enter key acts; the down event and other keys pass
                // through. The listener returns false in all cases, so the EditText still handles
                // the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //强制隐藏键盘
                    // Uses the focused view's window token to hide the keyboard, then runs the
                    // query with the full field text.
                    imm.hideSoftInputFromWindow(GlobalSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    adapter.query(edit_search.getText().toString());
                }
                return false;
            }
        });
        //editText输入内容改变监听
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries on every change and reads the whole field rather than the changed span,
                // so results always match the complete current text.
                adapter.query(edit_search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text. Emptying the field through
                // iv_del passes through here again and hides it.
                if (s != null) {
                    if (s.length() > 0) {
                        iv_del.setVisibility(View.VISIBLE);
                    } else {
                        iv_del.setVisibility(View.GONE);
                    }
                }
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field. That fires the text watcher, which reruns the
                // query on empty text and hides the clear icon.
                edit_search.setText(null);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the back icon's window token before finishing, so it
                // doesn't stay over the previous screen.
                hideInput(GlobalSearchActivity.this, iv_back);
                finish();
            }
        });
        //头像点击事件
        ContactHolder contactHolder = new ContactHolder();
        // Each callback looks the given contact id up in userListFromCache by user id. The loops
        // don't stop at the first match, so every cached entry with that id is acted on.
        contactHolder.setListener(new ContactHolder.onListener() {
            @Override
            public void OnMessageListener(Long contactId) {
                // Message taps open the matching user's person card rather than a chat.
                for (int i = 0; i < userListFromCache.size(); i++) {
                    long userId = userListFromCache.get(i).getUserid();
                    if (userId == contactId) {
                        SessionHelper.startPersonCardActivity(GlobalSearchActivity.this, userListFromCache.get(i));
                    }
                }
            }

            @Override
            public void OnCallListener(Long contactId) {
                // Call taps pass the matching user to call, which shows the dial sheet.
                for (int i = 0; i < userListFromCache.size(); i++) {
                    long userId = userListFromCache.get(i).getUserid();
                    if (userId == contactId) {
                        call(GlobalSearchActivity.this, userListFromCache.get(i));
                    }
                }
            }

            @Override
            public void OnHeadListener(String contactId) {
                // With IM on, avatar taps are gated. A matching user whose cu_is_active is null or
                // not 1 gets a not-activated toast, and one whose im_uuid equals the NimUIKit
                // account gets a cannot-chat-with-yourself toast. Any other match is handed to the
                // NIM contact event listener's onAvatarClick. With IM off the person card opens.
                // contactId arrives as a String and is parsed with Long.valueOf for the
                // comparison.
                if(Constant.isShowIM()) {
                for (int i = 0; i < userListFromCache.size(); i++) {
                    User user=userListFromCache.get(i);
                    long userId = user.getUserid();
                    Integer is_active = user.getCu_is_active();
                    if (userId == Long.valueOf(contactId)) {
                        if (is_active == null || is_active!=1) {
                            if(Constant.isShowIM()) {
                                Toast.makeText(GlobalSearchActivity.this,"未激活",Toast.LENGTH_LONG).show();
                            }
                        }else{
                            if (null!=user.getIm_uuid()&&user.getIm_uuid().equals(NimUIKit.getAccount())) {
                                Toast.makeText(GlobalSearchActivity.this,"暂时不能跟自己聊天",Toast.LENGTH_SHORT).show();

                            }else{
                                NimUIKitImpl.getContactEventListener().onAvatarClick(GlobalSearchActivity.this, user.getIm_uuid());

                            }
                        }
                    }
                }
            }else{
                for (int i = 0; i < userListFromCache.size(); i++) {
                    long userId = userListFromCache.get(i).getUserid();
                    if (userId == Long.valueOf(contactId)) {
                        SessionHelper.startPersonCardActivity(GlobalSearchActivity.this, userListFromCache.get(i));
                    }
                }
            }
            }

        });
    }

    /**
     * 更多
     */
    private void clickMoreListener() {
        // Handles taps on a group footer. FRIEND builds the contact tab, TEAM builds the team tab,
        // and any other type builds the message tab; the matching radio button is then checked so
        // the tab bar agrees. The listener goes on whichever adapter is current when this runs.
        // Adapters built later by checkFriend, checkGroup or checkMsg don't receive it, while
        // checkAll attaches it again.
        adapter.setOnListener(new BottomHolder.OnListener() {
            @Override
            public void onListener(String type) {
                if (type.equals("FRIEND")) {//联系人
                    checkFriend();
                    rb_1.setChecked(true);
                } else if (type.equals("TEAM")) {//群组
                    checkGroup();
                    rb_2.setChecked(true);
                } else {
                    checkMsg();//聊天记录
                    rb_3.setChecked(true);
                }
            }
        });
    }

    /**
     * adapter分组
     */
    private void setAdapterMessage() {
        // 列表数据初始化
        adapter.addViewHolder(-1, LabelHolder.class);
        // Maps item types to row holders: -1 to LabelHolder, 1 and 2 both to ContactHolder, 4 to
        // MsgHolder, and -3 to BottomHolder. This must run for every new adapter before
        // setAdapter, because each check method creates a fresh adapter.
        adapter.addViewHolder(1, ContactHolder.class);
        adapter.addViewHolder(2, ContactHolder.class);
        adapter.addViewHolder(4, MsgHolder.class);
        adapter.addViewHolder(-3, BottomHolder.class);
        lvContacts.setAdapter(adapter);
    }

    /**
     * rb_3选中的选中效果
     */
    private void checkMsg() {
        //聊天记录
        MsgSearchGroupStrategy msgSearchGroupStrategy = new MsgSearchGroupStrategy();
        // {4} limits the provider to message records. The query that follows reuses the text
        // already typed, so switching tabs keeps the search term.
        dataProvider = new ContactDataProvider(userListFromCache, new int[]{4});
        adapter = new ContactDataAdapter(this, msgSearchGroupStrategy, dataProvider);
        setAdapterMessage();
        adapter.query(edit_search.getText().toString());
    }

    /**
     * rb_2选中时的效果
     */
    private void checkGroup() {
        //群组
        TeamSearchGroupStrategy teamSearchGroupStrategy = new TeamSearchGroupStrategy();
        // {2} limits results to teams; the typed text is queried again right away.
        dataProvider = new ContactDataProvider(userListFromCache, new int[]{2});
        adapter = new ContactDataAdapter(this, teamSearchGroupStrategy, dataProvider);
        setAdapterMessage();
        adapter.query(edit_search.getText().toString());
    }

    /**
     * rb_0选中时候的效果
     */
    private void checkAll() {
        //全部
        searchGroupStrategy = new SearchGroupStrategy();
        // {1, 2, 4} searches contacts, teams and messages together. This tab alone uses
        // MyContactDataAdapter, and it attaches the more listener again after the query.
        dataProvider = new ContactDataProvider(userListFromCache, new int[]{1, 2, 4});
        adapter = new MyContactDataAdapter(this, searchGroupStrategy, dataProvider);
        setAdapterMessage();
        adapter.query(edit_search.getText().toString());
        clickMoreListener();//更多监听
    }

    /**
     * rb_1选中时候的效果
     */
    private void checkFriend() {
        FriendSearchGroupStrategy friendSearchGroupStrategy = new FriendSearchGroupStrategy();
        // {1} limits results to contacts; this is also the starting tab when IM is hidden.
        dataProvider = new ContactDataProvider(userListFromCache, new int[]{1});
        adapter = new ContactDataAdapter(this, friendSearchGroupStrategy, dataProvider);
        setAdapterMessage();
        adapter.query(edit_search.getText().toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is cast to AbsContactItem. Types other than 1, 2 and 4, such as label and
        // footer rows, fall to default and are ignored.
        item = (AbsContactItem) adapter.getItem(position);
        switch (item.getItemType()) {
            case 1:
                // For contacts with IM on, the row's contact id is parsed to a long and matched
                // against each cached user. The same activation and self-chat checks as the avatar
                // handler apply, and an active user other than oneself opens a P2P session keyed
                // by im_uuid. With IM off the person card opens instead.
                if(Constant.isShowIM()) {
                    for (int i = 0; i < userListFromCache.size(); i++) {
                        User user=userListFromCache.get(i);
                        long userId = user.getUserid();
                        cu_is_active = user.getCu_is_active();
                        String im_uuid = user.getIm_uuid();
                        String contactId = ((ContactItem) item).getContact().getContactId();
                        if (userId == Long.valueOf(contactId)) {
                            if (cu_is_active == null || cu_is_active!=1) {
                                if(Constant.isShowIM()) {
                                    Toast.makeText(GlobalSearchActivity.this,"未激活",Toast.LENGTH_LONG).show();
                                }
                            }else{
                                if (null!=im_uuid&&im_uuid.equals(NimUIKit.getAccount())) {
                                    Toast.makeText(GlobalSearchActivity.this,"暂时不能跟自己聊天",Toast.LENGTH_SHORT).show();

                                }else{
                                    SessionHelper.startP2PSession(GlobalSearchActivity.this, im_uuid);

                                }
                            }
                        }
                    }
                }else{
                    for (int i = 0; i < userListFromCache.size(); i++) {
                        long userId = userListFromCache.get(i).getUserid();
                        String contactId = ((ContactItem) item).getContact().getContactId();
                        if (userId == Long.valueOf(contactId)) {
                            SessionHelper.startPersonCardActivity(GlobalSearchActivity.this, userListFromCache.get(i));
                        }
                    }
                }
                break;
            case 2:
                // Team rows pass the row's contact id straight to startTeamSession, with no cache
                // lookup.
                SessionHelper.startTeamSession(this, ((ContactItem) item).getContact().getContactId());
                break;
            case 4:
                MsgIndexRecord record = ((MsgItem) item).getRecord();
                // A record that covers several hits (count above 1, for example 3 matches in one
                // chat) opens the detail list. A single hit jumps into its P2P or team session at
                // that message, and other session types do nothing.
                if (record.getCount() > 1) {
                    GlobalSearchDetailActivity.start(this, record);
                } else {
                    if (record.getSessionType() == SessionTypeEnum.P2P) {
                        SessionHelper.startP2PSession(this, record.getSessionId(), record.getMessage());
                    } else if (record.getSessionType() == SessionTypeEnum.Team) {
                        SessionHelper.startTeamSession(this, record.getSessionId(), record.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拨打电话
     */
    public static void call(final Context context, final User user) {

        // Each option's type equals its index. With this one-name array, the phone option gets
        // type "0" and the cancel entry appended after the loop gets type "1", which is
        // names.length.
        String names[] = {"普通电话",};
        List<Map<String, Object>> contentList = new ArrayList<>();
        Map<String, Object> map;
        for (int i = 0; i < names.length; i++) {
            map = new HashMap<>();
            map.put("message", names[i]);
            map.put("type", i + "");
            contentList.add(map);
        }
        map = new HashMap<>();
        map.put("message", "取消");
        map.put("type", names.length + "");
        contentList.add(map);
        // The cast requires context to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        ActionSheet.Builder builder = ActionSheet.createBuilder((FragmentActivity) context);
        builder.setTitle("选择拨打电话");
        builder.setItems(contentList);
        builder.setListener(new ActionSheet.ActionListener() {
            @Override
            public void onSelected(int index, String label, String tag) {
                // Only index 0, the phone entry, acts. A null or empty mobile shows a toast and
                // returns. Otherwise ACTION_DIAL opens the dialer with a tel: URI filled in,
                // without placing the call.
                if (index == 0) {
                    String personPhone = user.getMobile();
                    if (TextUtils.isEmpty(personPhone)) {
                        Toast.makeText(context, "未获取到该联系人手机号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + personPhone);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error) {
            }
        });
        builder.buildAndShow();
    }

    /**
     * 搜索所有（通讯录、群、以及聊天记录）的分组策略
     */
    private static class SearchGroupStrategy extends ContactGroupStrategy {
        /**
         * Registers group keys with an int and a title, the "?" key having an empty title. belongs
         * maps type 1 to FRIEND, 2 to TEAM and 4 to MSG.
         */
        SearchGroupStrategy() {
            add("?", 0, "");
            add("FRIEND", 1, "联系人");
            add("TEAM", 2, "我的群组");
            add("MSG", 3, "聊天记录");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 1:
                    return "FRIEND";
                case 2:
                    return "TEAM";
                case 4:
                    return "MSG";
                default:
                    // Any other item type gets null rather than a group key.
                    return null;
            }
        }
    }

    /**
     * 搜索通讯录分组策略
     */
    private static class FriendSearchGroupStrategy extends ContactGroupStrategy {
        /**
         * Only the FRIEND group is registered besides "?", and belongs returns a key for type 1
         * alone.
         */
        FriendSearchGroupStrategy() {
            add("?", 0, "");
            add("FRIEND", 1, "联系人");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 1:
                    return "FRIEND";
                default:
                    return null;
            }
        }
    }

    /**
     * 搜索群分组策略
     */
    private static class TeamSearchGroupStrategy extends ContactGroupStrategy {
        /**
         * Only the TEAM group is registered besides "?", and belongs returns a key for type 2
         * alone.
         */
        TeamSearchGroupStrategy() {
            add("?", 0, "");
            add("TEAM", 2, "我的群组");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 2:
                    return "TEAM";
                default:
                    return null;
            }
        }
    }

    /**
     * 搜索聊天记录分组策略
     */
    private static class MsgSearchGroupStrategy extends ContactGroupStrategy {
        /**
         * Only the MSG group is registered besides "?", and belongs returns a key for type 4
         * alone.
         */
        MsgSearchGroupStrategy() {
            add("?", 0, "");
            add("MSG", 3, "聊天记录");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 4:
                    return "MSG";
                default:
                    return null;
            }
        }
    }


    /**
     * Hides the soft keyboard through the given view's window token. Flag 0 adds no restriction,
     * unlike the HIDE_NOT_ALWAYS flag used on Enter.
     */
    private void hideInput(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
