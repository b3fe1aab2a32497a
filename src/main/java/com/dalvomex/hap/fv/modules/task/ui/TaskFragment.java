/*
 * Shows the task home screen: the signed-in user's details, the latest notice, and a
 * pull-to-refresh list with an inspection card and a fault card ahead of paged work tasks. Each
 * onResume rebuilds the list from CacheManager so it shows at once, then, when online, runs the
 * chain getMessage, getCscTask, getFaultTask, getTasks(true), where each step starts the next
 * whatever its outcome. Cards and the first page are staged in taskList and moved into displayList
 * only at the end, where errors gathered in msgList are shown as one dialog. A connectivity
 * receiver, registered in initData and removed in onStop, only toggles the no-network bar.
 */
package com.dalvomex.hap.fv.modules.task.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.BaseFragment;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.task.adapter.TaskListAdapter;
import com.dalvomex.hap.fv.modules.task.business.CscTaskData;
import com.dalvomex.hap.fv.modules.task.business.FaultTaskData;
import com.dalvomex.hap.fv.modules.task.business.MessageData;
import com.dalvomex.hap.fv.modules.task.business.MsgInterface;
import com.dalvomex.hap.fv.modules.task.business.TaskData;
import com.dalvomex.hap.fv.modules.task.business.TaskInterface;
import com.dalvomex.hap.fv.modules.task.networkmonitor.NetBroadcastReceiver;
import com.dalvomex.hap.fv.modules.task.networkmonitor.NetEvent;
import com.dalvomex.hap.fv.modules.task.networkmonitor.NetUtil;
import com.dalvomex.hap.fv.utils.JsonListUtil;
import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.dalvomex.hap.fv.weex.WeexPageMapping;
import com.dalvomex.hap.plugin.android.cacheManager.CacheManager;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.IToast;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 任务
 */

public class TaskFragment extends BaseFragment {
    /**
     * Inflated once and reused, so findView runs once and the found widgets stay valid when the
     * view is requested again.
     */
    private View root;
    /**
     * Error texts gathered across one request chain; getTasks shows and clears them, so it has to
     * be the last step.
     */
    private List<String> msgList = new ArrayList<>();
    /**
     * Next page to request; reset to 1 on refresh and advanced only when a non-null page arrives,
     * even an empty one.
     */
    private int pageNo = 1;
    private TaskListAdapter mAdapter;

    //基本板块
    private ImageView headIV;
    private TextView footTv;
    private TextView textAvatarTV;
    private ListView taskLv;
    private SpringView springView;
    private TextView tenantNameTV;
    private TextView userNameTV;
    private TextView orgNameTV;

    // 顶部通知栏
    private TextView announcement;
    private RelativeLayout noticeRL;
    private ImageView isReadImg;
    private View noNetBar;
    private View newTaskBar;

    /**
     * Staging buffer for one load: cards and a task page collect here, are copied into displayList
     * on success, and are then cleared.
     */
    private List<TaskData> taskList;
    private RelativeLayout notWorkRL;

    /**
     * CacheManager keys for the inspection card, the fault card and the JSON of every task page
     * loaded since the last refresh.
     */
    private static final String CSC = "cscData";
    private static final String FAULT = "faultData";
    private static final String TASK_LIST = "taskListS";
    /**
     * Page size sent as the rows query parameter.
     */
    private static final int LIMIT = 10;
    /**
     * Last state from NetUtil or the receiver; -1 is treated as no connection.
     */
    private int networkState = 0;
    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * True while netBroadcastReceiver is registered, so initData registers it once and onStop
     * unregisters it once.
     */
    private boolean mReceiverTag = false;
    /**
     * The list the adapter shows; a first-page load replaces its contents, a load-more appends to
     * them.
     */
    private List<TaskData> displayList;
    /**
     * Every plain task page fetched since the last refresh, re-serialized into the TASK_LIST cache
     * after each page so a later resume can show them offline.
     */
    private List<TaskData> cachedList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_task, container, false);
            findView();
        }
        return root;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so the header, the cached list and a network
        // load are all redone whenever the screen returns.
        super.onResume();
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in initData; clearing the tag lets the next resume register
        // a new receiver.
        if (mReceiverTag) {
            mReceiverTag = false;
            getContext().unregisterReceiver(netBroadcastReceiver);
        }
    }

    private void findView() {
        headIV = (ImageView) root.findViewById(R.id.headIV);
        // DATA keeps the original GIF data in the disk cache.
        Glide.with(getContext()).asGif().load(R.mipmap.down_loading).diskCacheStrategy(DiskCacheStrategy.DATA).into
                (headIV);

        footTv = (TextView) root.findViewById(R.id.footTv);
        textAvatarTV = (TextView) root.findViewById(R.id.textAvatarTV);
        tenantNameTV = (TextView) root.findViewById(R.id.tenantNameTV);
        userNameTV = (TextView) root.findViewById(R.id.userNameTV);
        orgNameTV = (TextView) root.findViewById(R.id.orgNameTV);
        noNetBar = root.findViewById(R.id.noNetBar);
        newTaskBar = root.findViewById(R.id.newTaskBar);
        taskLv = (ListView) root.findViewById(R.id.taskLV);
        springView = (SpringView) root.findViewById(R.id.springview);

        announcement = (TextView) root.findViewById(R.id.announcement);
        isReadImg = (ImageView) root.findViewById(R.id.isRead);
        notWorkRL = (RelativeLayout) root.findViewById(R.id.notWork);
        noticeRL = (RelativeLayout) root.findViewById(R.id.rl_notice);
    }

    private void initData() {
        //头像 公司名称 姓名 组织 读取本地数据

        LoginInfo loginUserInfo = AppData.getInstance().getLoginInfo();
        if (loginUserInfo != null) {
            // Each field is set only when present and non-empty, so missing login data leaves the
            // text already in the layout.
            if (loginUserInfo.getUserVO() != null && !TextUtils.isEmpty(loginUserInfo.getUserVO().getCu_nick()))
                textAvatarTV.setText(loginUserInfo.getUserVO().getCu_nick());
            if (loginUserInfo.getTenantVO() != null && !TextUtils.isEmpty(loginUserInfo.getTenantVO().getTenantname()))
                tenantNameTV.setText(loginUserInfo.getTenantVO().getTenantname());
            if (loginUserInfo.getUserVO() != null && !TextUtils.isEmpty(loginUserInfo.getUserVO().getUsername()))
                userNameTV.setText(loginUserInfo.getUserVO().getUsername());
            if (loginUserInfo.getOrgVO() != null && !TextUtils.isEmpty(loginUserInfo.getOrgVO().getOrgname()))
                orgNameTV.setText(loginUserInfo.getOrgVO().getOrgname());
        }

        // Tapping the notice row posts the Integer 2 on the default EventBus for whatever
        // subscriber handles it; nothing is opened here.
        noticeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 通知栏点击事件
                EventBus.getDefault().post(2);
            }
        });
        //获取列表 缓存巡检或故障的数据
        CscTaskData cscTaskData = CacheManager.get(CSC, CscTaskData.class);
        FaultTaskData faultTaskData = CacheManager.get(FAULT, FaultTaskData.class);
        // All three lists are recreated on each resume, dropping any staged or paged state from
        // before.
        taskList = new ArrayList<>();
        displayList = new ArrayList<>();
        cachedList = new ArrayList<>();
        // Same nonzero-count rule as when showing, so cached empty cards are never shown.
        if (cscTaskData != null && cscTaskData.getCount() != 0) {
            displayList.add(cscTaskData);
        }
        if (faultTaskData != null && faultTaskData.getCount() != 0) {
            displayList.add(faultTaskData);
        }
        // Cached plain tasks follow the cards, matching the order a network load produces.
        String taskListStr = CacheManager.get(TASK_LIST);
        if (!TextUtils.isEmpty(taskListStr)) {//缓存处理非空判断
            displayList.addAll(JsonListUtil.jsonToList(taskListStr, TaskData.class));
        }
        // A new adapter over displayList on each resume; later changes to displayList only need
        // notifyDataSetChanged.
        mAdapter = new TaskListAdapter(getContext(), displayList);
        taskLv.setAdapter(mAdapter);
        taskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's type picks the target: inspection and fault cards open fixed Weex
                // pages, any other task opens the detail page of its module.
                VdsAgent.onItemClick(this, parent, view, position, id);
                //巡检
                if (mAdapter.getItem(position) instanceof CscTaskData) {
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("url", WeexPageMapping.getWXPageUrl(getContext(), "csc_m_index"));
                    WXPageNavigator.startWXPageActivity(getContext(), extra);
                    //异常点击
                } else if (mAdapter.getItem(position) instanceof FaultTaskData) {
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("url", WeexPageMapping.getWXPageUrl(getContext(), "csc_m_fault"));
                    WXPageNavigator.startWXPageActivity(getContext(), extra);
                } else {
                    //其它点击
                    Map<String, Object> extra = new HashMap<>();
                    // options carries editId in extra alongside the url.
                    Map<String, Object> options = new HashMap<>();
                    options.put("editId", displayList.get(position).getDataid());
                    extra.put("options", options);
                    // The detail page is looked up by the task's module and function codes; when
                    // no page is mapped the url is empty and a toast replaces navigation.
                    String url = WeexPageMapping.getWXPageUrl(getContext(), displayList.get(position).getMoudlecode(),
                            displayList.get(position).getMfunccode(), "detail");
                    if (TextUtils.isEmpty(url)) {
                        IToast.show(getContext(), "请在电脑端进行操作！");
                    } else {
                        // Example: page P, module A, function B and dataid 5 give
                        // P?source=cardEdit&moduleCode=A&functionCode=B&editId=5.
                        url = url + "?source=cardEdit&moduleCode=" + displayList.get(position).getMoudlecode() + "&functionCode=" + displayList.get(position).getMfunccode() + "&editId=" + displayList.get(position).getDataid();
                        extra.put("url", url);
                        WXPageNavigator.startWXPageActivity(getContext(), extra);
                    }
                }
            }
        });
        springView.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1 and empties cachedList, so the TASK_LIST cache is
                // rebuilt rather than extended.
                pageNo = 1;
                taskList.clear();
                cachedList.clear();
                getMessage();
            }

            @Override
            public void onLoadmore() {
                // Load-more skips the notice and card requests and fetches the next page directly.
                footTv.setText("努力加载中…");
                getTasks(false);
            }
        });
        // The first load starts only when online; offline, the cached list built above stays on
        // screen.
        networkState = NetUtil.getNetWorkState(getContext());
        if (networkState == -1) {
            noNetBar.setVisibility(View.VISIBLE);
        } else {

            noNetBar.setVisibility(View.GONE);
            pageNo = 1;
            taskList.clear();
            cachedList.clear();
            getMessage();
        }
        // 监听网络状态
        if (!mReceiverTag) {
            // Network changes only toggle the no-network bar and never start a reload, so
            // returning online needs a pull-down or a resume.
            mReceiverTag = true;
            netBroadcastReceiver = new NetBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                getContext().registerReceiver(netBroadcastReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            netBroadcastReceiver.setNetEvent(new NetEvent() {
                @Override
                public void onNetChange(int netState) {
                    networkState = netState;
                    if (networkState == -1) {
                        noNetBar.setVisibility(View.VISIBLE);
                    } else {
                        noNetBar.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * A null notice shows the placeholder text with the unread dot hidden; otherwise the dot is
     * shown unless isread is 1.
     */
    private void setMessage(MessageData messageData) {
        if (messageData != null) {
            announcement.setText(messageData.getContent());
            isReadImg.setVisibility(messageData.getIsread() == 1 ? View.GONE : View.VISIBLE);
        } else {
            announcement.setText("无消息");
            isReadImg.setVisibility(View.GONE);
        }
    }

    /**
     * First step of the chain: every outcome moves on to getCscTask, while warning and error leave
     * the notice text unchanged and queue a message; if no interface is created, no request is
     * made and no later step runs.
     */
    private void getMessage() {
        try {
            MsgInterface msgInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"),
                    MsgInterface.class);
            if (msgInterface != null) {
                NetKit.getInstance().action(msgInterface.getMessage(), new NetKitCallBack<MessageData>() {
                    @Override
                    public void success(MessageData messageData) {
                        setMessage(messageData);
                        getCscTask();
                    }

                    @Override
                    public void warning(MessageData data, Integer status, @NonNull String message, String messageLevel) {
                        msgList.add(message);
                        getCscTask();
                    }

                    @Override
                    public void error(Throwable throwable) {
                        msgList.add("获取通知公告失败");
                        getCscTask();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step: a card with a nonzero count is staged in taskList, then getFaultTask runs on
     * every outcome.
     */
    private void getCscTask() {
        try {
            TaskInterface cscInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("csc_m"),
                    TaskInterface.class);
            if (cscInterface != null) {
                NetKit.getInstance().action(cscInterface.getCscTask(), new NetKitCallBack<CscTaskData>() {
                    @Override
                    public void success(CscTaskData cscTaskData) {
                        // The card is cached even with a zero count, so a stale cached card is
                        // replaced; it is shown only with a nonzero count.
                        CacheManager.put(CSC, cscTaskData);
                        if (cscTaskData != null && cscTaskData.getCount() != 0) {
                            taskList.add(cscTaskData);
                        }
                        getFaultTask();
                    }

                    @Override
                    public void warning(CscTaskData data, Integer status, @NonNull String message, String messageLevel) {
                        msgList.add(message);
                        getFaultTask();
                    }

                    @Override
                    public void error(Throwable throwable) {
                        msgList.add("获取巡检数据失败");
                        getFaultTask();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third step, doing for the fault card what getCscTask does for the inspection card, then
     * requesting the first task page with isInit true.
     */
    private void getFaultTask() {
        try {
            TaskInterface faultInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("csc_m"),
                    TaskInterface.class);
            if (faultInterface != null) {
                NetKit.getInstance().action(faultInterface.getFaultTask(), new NetKitCallBack<FaultTaskData>() {
                    @Override
                    public void success(FaultTaskData faultTaskData) {
                        // Cached before the count check, as with the inspection card, so an
                        // outdated fault card is replaced on the next resume.
                        CacheManager.put(FAULT, faultTaskData);
                        if (faultTaskData != null && faultTaskData.getCount() != 0) {
                            taskList.add(faultTaskData);
                        }
                        getTasks(true);
                    }

                    @Override
                    public void warning(FaultTaskData data, Integer status, @NonNull String message, String messageLevel) {
                        msgList.add(message);
                        getTasks(true);
                    }

                    @Override
                    public void error(Throwable throwable) {
                        msgList.add("获取异常数据失败");
                        getTasks(true);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of a refresh (isInit true) and the only request of a load-more (false); every
     * outcome finishes the spring view, resets the footer text, reports msgList and updates the
     * empty view.
     */
    private void getTasks(boolean isInit) {
        try {
            TaskInterface taskInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl
                    ("wtask_m"), TaskInterface.class);
            if (taskInterface != null) {
                NetKit.getInstance().action(taskInterface.getTask(pageNo, LIMIT), new NetKitCallBack<List<TaskData>>() {
                    @Override
                    public void success(List<TaskData> tasks) {
                        // cachedList grows across pages and is written out whole each time, so the
                        // cache always holds pages 1 to the current one.
                        if (tasks != null) {
                            taskList.addAll(tasks);
                            cachedList.addAll(tasks);
                            CacheManager.put(TASK_LIST, JsonListUtil.listToJson(cachedList));
                            pageNo++;
                        }
                        //如果无数据提醒没有更多
                        if (isInit) {
                            displayList.clear();
                        } else {
                            // Only load-more reports an empty or missing page; a first load with
                            // no tasks just shows the cards or the empty view.
                            if(tasks==null || tasks.size()==0){
                                IToast.show(getContext(), "没有更多数据");
                            }
                        }
                        // Example: a refresh with inspection count 3, fault count 0 and 10 tasks
                        // stages 11 items, so displayList ends with 11 rows and pageNo is 2; a
                        // load-more bringing 10 more makes 21 rows and pageNo 3.
                        displayList.addAll(taskList);

                        mAdapter.notifyDataSetChanged();
                        // Emptied after copying so the next chain stages from scratch.
                        taskList.clear();
                        springView.onFinishFreshAndLoad();
                        footTv.setText("松开即可加载更多…");

                        // A single error is shown as it is; two or more collapse into one generic
                        // failure text. getContext is checked because it is null once the fragment
                        // is detached.
                        if (msgList.size() != 0) {
                            if (msgList.size() == 1) {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError(msgList.get(0));
                            } else {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError("获取数据失败");
                            }
                        }
                        msgList.clear();
                        setEmptyView();
                    }

                    // On warning or error displayList is left untouched, so cached or earlier rows
                    // stay visible, and cards staged in taskList are dropped.
                    @Override
                    public void warning(List<TaskData> data, Integer status, @NonNull String message, String messageLevel) {
                        msgList.add(message);
                        if (msgList.size() != 0) {
                            if (msgList.size() == 1) {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError(msgList.get(0));
                            } else {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError("获取数据失败");
                            }
                        }
                        msgList.clear();
                        taskList.clear();
                        springView.onFinishFreshAndLoad();
                        footTv.setText("松开即可加载更多…");
                        setEmptyView();
                    }

                    // Reports the same way as warning, adding a fixed task-list failure text to
                    // any earlier messages.
                    @Override
                    public void error(Throwable throwable) {
                        msgList.add("获取任务列表失败");
                        if (msgList.size() != 0) {
                            if (msgList.size() == 1) {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError(msgList.get(0));
                            } else {
                                if (getContext() != null)
                                    new LoadingDialog.Builder(getContext()).showError("获取数据失败");
                            }
                        }
                        msgList.clear();
                        taskList.clear();
                        springView.onFinishFreshAndLoad();
                        footTv.setText("松开即可加载更多…");
                        setEmptyView();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty layout shows only when the list has no header views and the adapter has no rows;
     * every getTasks outcome calls this.
     */
    private void setEmptyView() {
        if (taskLv.getHeaderViewsCount() == 0 && mAdapter.getCount() == 0) {
            notWorkRL.setVisibility(View.VISIBLE);
        } else {
            notWorkRL.setVisibility(View.GONE);
        }
    }
}
