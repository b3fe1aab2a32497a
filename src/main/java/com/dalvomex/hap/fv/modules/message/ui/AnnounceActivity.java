/*
 * Shows a paged list of announcements. getAnnounceList fetches page `page` of `rows` items from
 * the "msg_m" service: it clears the list for page 1, appends for later pages, rebinds the click
 * listener and notifies AnnounceAdapter. Pull-to-refresh resets to page 1, and load-more moves to
 * the next page unless the last reply marked isLast. Page 1 is requested from initView and again
 * on every onResume. Tapping a row opens AnnounceDetailActivity with that bean.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.message.adapter.AnnounceAdapter;
import com.dalvomex.hap.fv.modules.message.business.AnnounceBean;
import com.dalvomex.hap.fv.modules.message.business.MessageInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通告展示类
 */
public class AnnounceActivity extends FrameActivity {
    /**
     * The adapter is built from this list in initView, and every change made here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AnnounceBean> list = new ArrayList<>();
    private AnnounceAdapter adapter;
    private RecyclerView recyclerView;//recycleView控件
    private ImageView headIV;
    private TextView footTv;
    private SpringView springView;
    /**
     * page is 1-based and counts requests; rows is the page size sent with each one.
     */
    int page = 1;
    int rows = 20;
    /**
     * Set from the size of the latest reply. A reply of 13 items with rows = 20 sets it, and
     * load-more then only closes the footer. A reply of exactly 20 clears it, so one more page is
     * asked for.
     */
    private boolean isLast =false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_announce;
    }

    @Override
    protected void initView() {
        //标题
        TextView title = (TextView) findViewById(R.id.base_title);
        title.setText(getResources().getString(R.string.tell));

        //通告列表
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AnnounceActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (list != null) {
            adapter = new AnnounceAdapter(AnnounceActivity.this, list);
            recyclerView.setAdapter(adapter);
        }
        headIV = (ImageView) findViewById(R.id.headIV);
        footTv = (TextView) findViewById(R.id.footTv);

        Glide.with(AnnounceActivity.this).asGif().load(R.mipmap.down_loading).diskCacheStrategy(DiskCacheStrategy.DATA).into(headIV);

        //下拉分页
        springView = (SpringView) findViewById(R.id.springview);

        // onResume also requests page 1 right after this, so the first appearance sends two page-1
        // requests. Each reply clears the list before adding, so only one page's rows remain.
        getAnnounceList();

    }

    /**
     * 从网络请求通告列表
     */
    private void getAnnounceList() {
        MessageInterface messageInterface = null;
        try {
            // If creating the interface throws, messageInterface stays null and no request is
            // made, so no callback runs and the list is left as it is.
            messageInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), MessageInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageInterface != null) {
            NetKit.getInstance().action(messageInterface.queryAnnounceList(page,rows), new NetKitCallBack<List<AnnounceBean>>() {
                @Override
                public void success(List<AnnounceBean> data) {
                    try  {
                        if (data != null) {
                            if (list!=null && page == 1){
                                // The first page replaces the list contents; later pages are
                                // appended to it.
                                list.clear();
                            }
                            list.addAll(data);
                            // The click listener is rebound on every load to the whole list, which
                            // the positions index.
                            getItemClick(list);
                            // Any size other than rows marks the end. An empty reply gives 0 !=
                            // 20, so it counts as last.
                            if (data.size()!= rows){
                                isLast = true;
                            }else{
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
                public void warning(List<AnnounceBean> data, Integer status, @NonNull String message, String messageLevel) {

                }

                @Override
                public void error(Throwable t) {

                }
            });
        }
    }


    @Override
    protected void initListener() {
        //刷新
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The request is asynchronous, so the header closes right after it starts, not
                // when data arrives. The shown rows stay until the first page replaces them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting isLast lets load-more work again after the list reached its
                        // end.
                        isLast = false;
                        page =1;
                        getAnnounceList();
                        springView.onFinishFreshAndLoad();//关闭刷新
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                footTv.setText("努力加载中…");
                // At the end of the list, only the footer closes and page is not advanced.
                if (isLast){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            springView.onFinishFreshAndLoad();//关闭刷新
                        }
                    }, 100);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // page moves forward before the request, and a non-page-1 reply is
                            // appended to the list.
                            page++;
                            getAnnounceList();
                            // The footer text is reset as soon as the request is sent, before its
                            // reply comes back.
                            footTv.setText("松开即可加载更多…");
                            springView.onFinishFreshAndLoad();//关闭刷新
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void getItemClick(final List<AnnounceBean> data) {
        // adapter is non-null here only because initView creates it before any request can finish.
        // The positions index the list passed in, which is the whole list.
        adapter.setOnItemClickListener(new AnnounceAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                AnnounceBean announceBean = data.get(position);
                Intent intent = new Intent(AnnounceActivity.this, AnnounceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("announceBean", announceBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches the first page each time the screen returns to the front.
        page = 1;
        // A page-1 reply clears the list, so any further pages loaded earlier are dropped.
        getAnnounceList();
    }

}
