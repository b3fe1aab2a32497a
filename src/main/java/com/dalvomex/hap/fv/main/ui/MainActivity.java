/*
 * Hosts the four bottom tabs of the main screen and routes incoming requests to the right place.
 * start launches or reuses the activity; onCreate builds the tabs, registers for EventBus events
 * and a custom broadcast, and onDestroy undoes both registrations. A message carried in the
 * launching intent, whether at creation or through onNewIntent, opens the matching chat session.
 * An EventBus request for index 2 switches to the messages tab and broadcasts a hint, a second
 * back press within two seconds exits the app, and person-selector results become a new team.
 */
package com.dalvomex.hap.fv.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityManager;
import com.dalvomex.hap.fv.base.BaseActivity;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.im.team.CreateTeamActivity;
import com.dalvomex.hap.fv.main.business.MainTabhostItemEntity;
import com.dalvomex.hap.fv.modules.message.ui.MessageFragment;
import com.dalvomex.hap.fv.modules.mine.ui.MineFragment;
import com.dalvomex.hap.fv.modules.task.ui.TaskFragment;
import com.dalvomex.hap.fv.modules.work.ui.WorkFragment;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.netease.nim.uikit.business.session.message.SearchMessageActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面中心Activity
 */
public class MainActivity extends BaseActivity {
    //它的效果类似于TabWidget
    private FragmentTabHost mTabHost;
    //记录上次按退出键的时间
    private long firstTime = 0;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the same object must be
     * passed to both calls.
     */
    private MessageFragment.MyReceiver receiver;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top, which then
        // receives the extras through onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化Eventbus监听
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        initTabhost();
        // Handles a message passed in at launch; later ones arrive through onNewIntent.
        onParseIntent();
        receiver = new MessageFragment.MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_BROADCAST");
        // Broadcasts with this action, including the one sent from onTabRequested, reach the
        // receiver while the activity exists.
        registerReceiver(receiver, intentFilter);
        initSearchMessage();

    }

    /**
     * 设置消息搜索结果的长按监听，打开对应会话
     */
    private static void initSearchMessage() {
        // A fresh instance is created only to set the listener; a long press on a search result
        // opens a P2P or team session at that message, and other session types are ignored.
        SearchMessageActivity searchMessageActivity = new SearchMessageActivity();
        searchMessageActivity.setListener(new SearchMessageActivity.onListener() {
            @Override
            public void OnLongListener(IMMessage message, Context activity) {
                SessionTypeEnum sessionType = message.getSessionType();
                if (sessionType == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(activity, message.getSessionId(), message);
                } else if (sessionType == SessionTypeEnum.Team) {
                    SessionHelper.startTeamSession(activity, message.getSessionId(), message);
                }
            }
        });

    }

    /**
     * 初始化底部导航栏
     */
    private void initTabhost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);       //实际内容
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);   //设置图标之间的间隔透明色
        List<MainTabhostItemEntity> list = getTabhostDatas();
        //添加tab标签
        for (int i = 0; i < list.size(); i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(list.get(i).getTitle()).setIndicator(getTabItemView(list.get(i)));
            mTabHost.addTab(tabSpec, list.get(i).getFragmentClass(), null);
        }
    }

    private View getTabItemView(MainTabhostItemEntity item) {
        View view = getLayoutInflater().inflate(R.layout.main_tabhost_item_view, null);
        ImageView imageView = view.findViewById(R.id.tabhostItemImg);
        TextView textView = view.findViewById(R.id.tabhostItemTxt);
        imageView.setImageResource(item.getImageID());
        textView.setText(item.getTitle());
        return view;
    }

    /**
     * The order built here fixes the tab indices that onTabRequested relies on.
     */
    private List<MainTabhostItemEntity> getTabhostDatas() {
        List<MainTabhostItemEntity> list = new ArrayList<>();

        MainTabhostItemEntity task = new MainTabhostItemEntity();
        task.setImageID(R.drawable.tab_task);
        task.setTitle("任务");
        task.setFragmentClass(TaskFragment.class);
        list.add(task);

        MainTabhostItemEntity work = new MainTabhostItemEntity();
        work.setImageID(R.drawable.tab_work);
        work.setTitle("工作");
        work.setFragmentClass(WorkFragment.class);
        list.add(work);

        MainTabhostItemEntity message = new MainTabhostItemEntity();
        message.setImageID(R.drawable.tab_message);
        message.setTitle("消息");
        message.setFragmentClass(MessageFragment.class);
        list.add(message);

        MainTabhostItemEntity mine = new MainTabhostItemEntity();
        mine.setImageID(R.drawable.tab_mine);
        mine.setTitle("我的");
        mine.setFragmentClass(MineFragment.class);
        list.add(mine);

        return list;
    }


    /**
     * 复写onKeyUp方法，实现双击退出程序
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // firstTime starts at 0, so the first press always shows the hint. Example: a
                // press at t shows the hint and stores t; another press at t+1500 ms is not over
                // 2000 apart, so ActivityManager exits the app, while one at t+2500 would show the
                // hint again.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    ActivityManager.getInstance().exit();
                }
                break;
            default:
                break;
        }
        // After an exit, and for every other key, the event still goes to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRequested(Integer index) {
        // Only index 2, the messages tab, is handled; the broadcast carries position "page" to the
        // receiver registered in onCreate.
        if (index == 2) {
            mTabHost.setCurrentTab(2);
            Intent intent = new Intent("android.intent.action.MY_BROADCAST");
            intent.putExtra("position", "page");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector returns a JSON list of users, which Gson turns into a List<User> and hands
        // to team creation.
        if (requestCode == PersonSlector.REQUEST_CODE && resultCode == PersonSlector.RESULT_CODE) {
            String personSelectorDatas = data.getStringExtra(PersonSlector.KEY_DATA);
            Gson gson = new Gson();
            List<User> users = gson.fromJson(personSelectorDatas, new TypeToken<List<User>>() {
            }.getType());
            CreateTeamActivity.startCreateTeamActivity(MainActivity.this, (ArrayList<User>) users);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so onParseIntent reads the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        onParseIntent();
    }

    private void onParseIntent() {
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            // The extra is read as a single IMMessage; its session type chooses a P2P or team
            // session, and any other type is ignored.
            IMMessage message = (IMMessage) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            switch (message.getSessionType()) {
                case P2P:
                    SessionHelper.startP2PSession(this, message.getSessionId());
                    break;
                case Team:
                    SessionHelper.startTeamSession(this, message.getSessionId());
                    break;
                default:
                    break;
            }
        }
    }
}
