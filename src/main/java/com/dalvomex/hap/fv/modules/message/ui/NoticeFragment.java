/*
 * Shows a paged list of notices under an announcement header, with a dropdown that filters the
 * notices by module. initView fills the shared list field from the cache key and binds it to
 * NoticeAdapter, then requests the announcement title and the first page. getNoticeList merges
 * each response into that list, rewrites the cache and sets isLast when a page comes back short.
 * Refresh, load-more and dropdown selection change page and moduleCode before calling
 * getNoticeList again, so those fields carry the query from one call to the next. The dropdown is
 * the CustomListView plus a cover view, and its open or closed state is tracked by all_announce
 * and the arrow icon.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.common.ui.CustomListView;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.adapter.NoticeAdapter;
import com.dalvomex.hap.fv.modules.message.business.MessageInterface;
import com.dalvomex.hap.fv.modules.message.business.NoticeBean;
import com.dalvomex.hap.fv.modules.message.business.NoticeListBean;
import com.dalvomex.hap.fv.modules.message.business.QueryAnnounTitle;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;
import com.dalvomex.hap.fv.utils.JsonListUtil;
import com.dalvomex.hap.fv.utils.JsonUtil;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.cacheManager.CacheManager;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends CachedFrameFragment {

    private RecyclerView recyclerView;
    private RelativeLayout rl_tell;
    private RelativeLayout rl_all_notice;
    private ImageView iv_down;
    /**
     * True means the dropdown is closed. Every handler that hides listView and view_cover sets
     * this to true and shows the "off" arrow, while the rl_all_notice click flips it.
     */
    public boolean all_announce = true;
    private CustomListView listView;
    private NoticeListAdapter noticeListAdapter;
    private TextView tv_announce;
    /**
     * Null until a dropdown row is chosen, and sent as the third argument of queryNotice. Choosing
     * the first row sends its code, which is the empty string set in initData, not null.
     */
    String moduleCode;
    private View view_cover;
    private TextView tv_annTitle;
    private ImageView iv_num;
    private NoticeAdapter adapter;
    /**
     * Index into the dropdown rows built in initData; getView highlights the row at this index.
     * The start value 0 is the "所有通知" row added first.
     */
    int currentItem = 0;  //定义全局变量保证刷新数据后也能显示
    /**
     * Given to NoticeAdapter in initView. The success callback in getNoticeList clears or appends
     * to this list and then calls notifyDataSetChanged on that adapter.
     */
    private ArrayList<NoticeBean> list = new ArrayList<>();
    int page = 1;      // 记录首页
    int rows = 20;      // 记录每页行数
    private ImageView headIV;
    private TextView footTv;
    private SpringView springView;
    /**
     * Set after each page arrives: true when the page holds fewer than rows items. It decides
     * whether load-more sends a request, and refresh resets it.
     */
    private boolean isLast = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice;
    }

    /**
     * 初始化View控件
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView() {
        //读取缓存中的通知列表
        String noticeLists = CacheManager.get("fv_noticeUser_noticeList");
        try {
            // An empty or missing cache skips parsing, and a parse failure is printed and leaves
            // the list empty.
            if (!TextUtils.isEmpty(noticeLists)) {
                list.addAll(JsonListUtil.jsonToList(noticeLists, NoticeBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_announce);
        rl_tell = (RelativeLayout) findViewById(R.id.rl_tell);
        iv_num = (ImageView) findViewById(R.id.iv_num);
        tv_annTitle = (TextView) findViewById(R.id.tv_annTitle);
        rl_all_notice = (RelativeLayout) findViewById(R.id.rl_all_notice);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        tv_announce = (TextView) findViewById(R.id.tv_announce);
        listView = (CustomListView) findViewById(R.id.listviews);
        view_cover = findViewById(R.id.view_cover);
        headIV = (ImageView) findViewById(R.id.headIV);
        footTv = (TextView) findViewById(R.id.footTv);

        // Animated loading GIF shown in the pull-to-refresh header view.
        Glide.with(getContext()).asGif().load(R.mipmap.down_loading).diskCacheStrategy(DiskCacheStrategy.DATA).into(headIV);
        //设置RecyclerView布局管理器为垂直线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        try {
            //禁用嵌套滑动及触摸获取焦点
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);
            listView.setNestedScrollingEnabled(false);
            listView.setFocusableInTouchMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // list is assigned only at its declaration and never reassigned in this class, so this
        // check passes and adapter is always set.
        if (list != null) {

            //设置Adapter
            adapter = new NoticeAdapter(getActivity(), list);
            recyclerView.setAdapter(adapter);
        }
        springView = (SpringView) findViewById(R.id.springview);

        // Both requests are asynchronous; the cached items stay visible until the first page
        // replaces them.
        getAnnounceTitle();
        getNoticeList();

    }

    /***
     * 获取通知公告标题
     */
    private void getAnnounceTitle() {
        // The interface is built from the "msg_m" base URL. If building it throws, the exception
        // is printed and no request is made.
        MessageInterface messageInterface = null;
        try {
            messageInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), MessageInterface.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageInterface != null) {
            NetKit.getInstance().action(messageInterface.queryAnnounce(), new NetKitCallBack<QueryAnnounTitle>() {
                @Override
                public void success(QueryAnnounTitle data) {
                    if (data != null) {
                        String anncTitle = data.getAnnc_title();
                        if (!TextUtils.isEmpty(anncTitle)) {
                            tv_annTitle.setText(anncTitle);
                        } else {
                            // An empty or missing title falls back to this placeholder text.
                            tv_annTitle.setText("暂无公告");
                        }

                        // Only an isread value of exactly 1 hides the unread badge; null or any
                        // other number shows it.
                        if (data.getIsread() != null && data.getIsread() == 1) {
                            iv_num.setVisibility(View.GONE);
                        } else {
                            iv_num.setVisibility(View.VISIBLE);
                        }

                    }
                }

                // Warnings and errors are ignored, so the title and badge keep whatever they
                // showed before.
                @Override
                public void warning(QueryAnnounTitle data, Integer status, @NonNull String message, String messageLevel) {

                }

                @Override
                public void error(Throwable t) {

                }
            });
        }

    }

    /**
     * 获取通知列表
     */
    private void getNoticeList() {
        // Same interface setup as getAnnounceTitle; a failure here silently skips the page
        // request.
        MessageInterface messageInterface = null;
        try {
            messageInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), MessageInterface.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageInterface != null) {
            // Requests the current page of rows items for moduleCode; all three are read when this
            // call runs, so callers set them first.
            NetKit.getInstance().action(messageInterface.queryNotice(page, rows, moduleCode), new NetKitCallBack<List<NoticeBean>>() {
                @Override
                public void success(List<NoticeBean> noticeList) {
                    try {
                        if (noticeList != null) {
                            // The old items are cleared only when a first page actually arrives;
                            // later pages are appended. On warning, error or a null body, the
                            // cached or earlier items stay on screen.
                            if (list != null && page == 1) {
                                list.clear();
                            }
                            list.addAll(noticeList);
                            //存入缓存
                            String noticeListJson = JsonListUtil.listToJson(list);
                            CacheManager.put("fv_noticeUser_noticeList", noticeListJson);
                            // Example: with rows 20, a reply of 13 items sets isLast. A reply of
                            // exactly 20 leaves it false, so the next load-more asks for another
                            // page, and if that page is empty, 0 != 20 sets isLast then.
                            if (noticeList.size() != rows) {
                                isLast = true;
                            } else {
                                isLast = false;
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void warning(List<NoticeBean> data, Integer status, @NonNull String message, String messageLevel) {

                }

                @Override
                public void error(Throwable t) {

                }
            });
        }

    }

    @Override
    protected void initListener() {
        // Registers the fragment as the click listener for the header, the dropdown toggle and the
        // cover; processClick switches on these three ids.
        rl_tell.setOnClickListener(this);
        rl_all_notice.setOnClickListener(this);
        view_cover.setOnClickListener(this);

        //刷新及加载更多监听
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                //网络请求
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Refresh resets paging state before the new requests go out. The shown
                        // items stay until the first page replaces them in the success callback.
                        isLast = false;
                        page = 1;
                        getAnnounceTitle();
                        getNoticeList();
                        // The spinner is closed right after the requests are sent, not when their
                        // replies arrive.
                        springView.onFinishFreshAndLoad();
                        listView.setVisibility(View.GONE);
                        view_cover.setVisibility(View.GONE);
                    }
                }, 10);

            }

            @Override
            public void onLoadmore() {
                // The footer text is changed before the isLast check, so it applies on both
                // branches.
                footTv.setText("努力加载中…");
                // Load-more asks for the next page unless the last one has arrived. When isLast is
                // set, the footer keeps the loading text.
                if (isLast) {
                    // No request is made; after one second the spinner closes and the dropdown is
                    // hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            springView.onFinishFreshAndLoad();
                            listView.setVisibility(View.GONE);
                            view_cover.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // page is advanced before the request. Example: after page 1 has
                            // loaded, this sends page 2, and its items are appended because page
                            // is no longer 1.
                            page++;
                            getNoticeList();
                            springView.onFinishFreshAndLoad();
                            // The footer returns to its idle prompt only on this branch.
                            footTv.setText("松开即可加载更多…");

                            listView.setVisibility(View.GONE);
                            view_cover.setVisibility(View.GONE);
                        }
                    }, 1000);
                }

            }
        });
    }

    /**
     * 初始化数据
     */
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initData() {
        //初始化List数据
        final ArrayList<NoticeListBean> lists = new ArrayList<>();
        NoticeListBean noticeListBean = new NoticeListBean();
        // This empty code becomes moduleCode when the row is picked.
        noticeListBean.setCode("");
        noticeListBean.setName("所有通知");
        lists.add(noticeListBean);

        List<FunctionMenu> industryMenu = new ArrayList<>();
        LoginInfo loginInfo = null;
        // If reading the login info throws, only the "all" row remains.
        try {
            loginInfo = AppData.getInstance().getLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collects the children of the "industry_app" menu found under the top-level "work" menu;
        // menus with other codes are skipped.
        if (loginInfo != null) {
            List<FunctionMenu> menuList = loginInfo.getMenuList();
            for (FunctionMenu menu : menuList) {
                if (menu.getUniquecode().equals("work")) {
                    List<FunctionMenu> workMenus = menu.getChildren();
                    for (FunctionMenu workMenu : workMenus) {
                        if (workMenu.getUniquecode().equals("industry_app")) {
                            industryMenu.addAll(workMenu.getChildren());
                        }
                    }
                }
            }
        }
        // Module names and codes come from the bundled asset file, matched to the user's menus by
        // unique code.
        List<SimulationBean> industryApps = JsonUtil.jsonToArrayListFromAssets(getContext(), "industry-app-data.json", SimulationBean.class);
        // The outer loop runs over the asset entries, so the dropdown rows follow the asset file's
        // order. A code that appears in several collected menus adds one row per match.
        for (SimulationBean bean : industryApps) {
            for (FunctionMenu menu : industryMenu) {
                if (bean.getUniqueCode().equals(menu.getUniquecode())) {
                    NoticeListBean listBean = new NoticeListBean();
                    listBean.setCode(bean.getModuleCode());
                    listBean.setName(bean.getName());
                    lists.add(listBean);
                }
            }
        }
        noticeListAdapter = new NoticeListAdapter(getActivity(), lists);
        listView.setAdapter(noticeListAdapter);

        //ListView的条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the item click to the GrowingIO analytics agent before the click itself
                // is handled.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The dropdown and cover are hidden 200 ms after the tap, while the rest of this
                // handler runs at once.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                        view_cover.setVisibility(View.GONE);

                    }
                }, 200);

                // position indexes lists directly because the adapter shows lists in order.
                NoticeListBean bean = lists.get(position);
                // The chosen position is stored in shared preferences under "position".
                SpfHelper.saveInt(getActivity(), "position", position);
                String title = bean.getName();

                // A new filter restarts at page 1, so the success callback clears the old items
                // before adding the new module's items.
                moduleCode = bean.getCode();
                page = 1;
                getNoticeList();

                // This redraw happens before the reply arrives, so it shows the current items.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Must be set before noticeListAdapter.notifyDataSetChanged so that the redraw
                // moves the check mark to the chosen row.
                currentItem = position;

                tv_announce.setText(title);

                // Marks the dropdown as closed to match the delayed hide above.
                all_announce = true;
                iv_down.setBackgroundResource(R.mipmap.icon_triangle_off);
                noticeListAdapter.notifyDataSetChanged();
            }
        });

        //触摸RecyclerView时隐藏下拉列表
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN closes the dropdown and resets its arrow, and other actions do
                // nothing here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listView.setVisibility(View.GONE);
                        all_announce = true;
                        iv_down.setBackgroundResource(R.mipmap.icon_triangle_off);
                        view_cover.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes every event, so the RecyclerView's own onTouchEvent does
                // not run for touches on it.
                return true;
            }
        });


    }

    /***
     *  控件点击事件
     */
    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tell:
                // Opens the announcement screen and closes the dropdown. onResume reloads the
                // title and badge when this fragment resumes.
                startActivity(new Intent(getActivity(), AnnounceActivity.class));
                listView.setVisibility(View.GONE);
                view_cover.setVisibility(View.GONE);
                all_announce = true;
                iv_down.setBackgroundResource(R.mipmap.icon_triangle_off);

                break;

            case R.id.rl_all_notice:
                // Toggles the dropdown: a closed one opens with the cover and the "on" arrow, and
                // an open one closes with the "off" arrow.
                if (all_announce) {
                    all_announce = false;
                    listView.setVisibility(View.VISIBLE);
                    view_cover.setVisibility(View.VISIBLE);

                    iv_down.setBackgroundResource(R.mipmap.icon_triangle_on);
                } else {
                    all_announce = true;
                    listView.setVisibility(View.GONE);
                    view_cover.setVisibility(View.GONE);
                    iv_down.setBackgroundResource(R.mipmap.icon_triangle_off);
                }
                break;
            case R.id.view_cover:
                // Tapping the cover closes the dropdown and resets its arrow.
                view_cover.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                all_announce = true;
                iv_down.setBackgroundResource(R.mipmap.icon_triangle_off);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and unread badge are fetched again on every resume, while the notice list is
        // not.
        getAnnounceTitle();
    }

    /**
     * ListView适配器
     */
    public class NoticeListAdapter extends BaseAdapter {

        /**
         * Holds the rows built in initData; this field shadows the fragment's notice list inside
         * the adapter.
         */
        Context mContext;
        List<NoticeListBean> list;

        public NoticeListAdapter(Context context, List<NoticeListBean> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row view is inflated only when there is none to reuse; reused views carry
            // their ViewHolder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.iv_sure = (ImageView) convertView.findViewById(R.id.iv_sure);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NoticeListBean noticeListBean = list.get(position);

            if (noticeListBean != null) {
                //设置listView的name
                viewHolder.tv_name.setText(noticeListBean.getName());
            }
            //实现listView下拉的当前选项改变用户易识别
            if (position == currentItem) {
                viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.colorAccentDark));
                viewHolder.iv_sure.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_single));
                viewHolder.iv_sure.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.announceColor));
                // Other rows hide the icon and use the normal color, which also resets recycled
                // views that were highlighted before.
                viewHolder.iv_sure.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            ImageView iv_sure;
        }
    }

}
