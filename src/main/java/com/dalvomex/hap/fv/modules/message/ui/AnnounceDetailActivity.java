/*
 * Shows one announcement: header text comes from the AnnounceBean passed in the launching intent,
 * while the body and attachments come from a detail request to the "msg_m" service. initView reads
 * that extra and starts the request, and initData fills the header from the same bean, so initView
 * must run first. When the response arrives, the body is rendered as HTML and the attachments fill
 * a four-column grid. Tapping a grid cell builds one image URL per attachment and opens
 * PictureActivity at the tapped index.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.adapter.GridAdapter;
import com.dalvomex.hap.fv.modules.message.business.AnnounceBean;
import com.dalvomex.hap.fv.modules.message.business.AnnounceDetailBean;
import com.dalvomex.hap.fv.modules.message.business.MessageInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *通告详情
 */
public class AnnounceDetailActivity extends FrameActivity{
    private TextView title;
    private LinearLayout rl_title;
    private TextView tv_title;
    private TextView tv_department;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_document;
    private LinearLayout ll_text;
    private RecyclerView rv_gridview;
    private GridAdapter gridAdapter;
    private AnnounceBean announceBean;
    private List<AnnounceDetailBean.AttachBean> attach;
    /**
     * attachdataid, att_d_uuid, record_created_dt, loginInfo and filePath are overwritten on each
     * pass of the click handler's loop, so after a click they hold the last attachment's values.
     */
    long attachdataid;
    String att_d_uuid;
    String record_created_dt;
    private LoginInfo loginInfo;
    private String filePath;
    /**
     * The same list is reused across clicks and cleared before each rebuild.
     */
    private ArrayList<String> newPicList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announce_detail;
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.base_title);
        title.setText(getResources().getString(R.string.tell));
        rl_title = findViewById(R.id.rl_title);
        tv_title = findViewById(R.id.tv_title);
        tv_department = findViewById(R.id.tv_department);
        tv_time = findViewById(R.id.tv_time);
        tv_content = findViewById(R.id.annc_content);
        tv_document = findViewById(R.id.tv_document);
        ll_text = findViewById(R.id.ll_text);
        rv_gridview = findViewById(R.id.rv_gridview);
        // The attachment grid has four columns, so five attachments lay out as one row of four and
        // one row of one.
        rv_gridview.setLayoutManager(new GridLayoutManager(this, 4));
        announceBean = (AnnounceBean) getIntent().getSerializableExtra("announceBean");
        // The ids and read flag go straight into the detail request.
        getMessage(announceBean.getRecanncid(),announceBean.getAnncid(),announceBean.getIsread());
    }

    private void getMessage(Long recanncid, Long anncid,int isread){
        // The dialog is closed by the success path only when a bean arrives, and by both warning
        // and error.
        final LoadingDialog.Builder builder = new LoadingDialog.Builder(AnnounceDetailActivity.this);
        builder.setMessage("正在加载...");
        builder.showProgress(false);
        builder.setOpacity(0.15f);
        builder.show();
        MessageInterface messageInterface = null;
        try {
            // If building the interface throws, messageInterface stays null and the request below
            // is skipped.
            messageInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), MessageInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(messageInterface != null){
            NetKit.getInstance().action(messageInterface.queryAnnounceDetail(recanncid,anncid,isread), new NetKitCallBack<AnnounceDetailBean>() {
                @Override
                public void success(final AnnounceDetailBean bean) {
                    if(bean!=null){
                        builder.dismiss();
                        attach = bean.getAttach();
                        // The attachment row and its count follow the list size: three attachments
                        // show the row with a count of 3, and an empty list hides it.
                        if(attach.size()>0){
                            ll_text.setVisibility(View.VISIBLE);
                            tv_document.setText("附件("+attach.size()+")");
                        }else{
                            ll_text.setVisibility(View.GONE);
                            tv_document.setText("附件");
                        }
                        // The body is server HTML rendered with Html.fromHtml; empty or null
                        // content clears the view instead.
                        if (!TextUtils.isEmpty(bean.getAnnc_content())) {
                            tv_content.setText(Html.fromHtml(bean.getAnnc_content()));
                        }else{
                            tv_content.setText("");
                        }
                        // A new adapter is built for each response, and the listener captures this
                        // response's bean so it can be forwarded to PictureActivity.
                        gridAdapter = new GridAdapter(AnnounceDetailActivity.this,attach);
                        rv_gridview.setAdapter(gridAdapter);
                        gridAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClickListener(View view, int position) {
                                // 每次点击重新生成图片地址列表
                                newPicList.clear();
                                // One URL is added per attachment in list order, so list index
                                // matches grid position: with three attachments, tapping the
                                // second passes position 1 and a three-entry list.
                                for(int i = 0;i< attach.size();i++){
                                    attachdataid = attach.get(i).getAttachdataid();
                                    att_d_uuid = attach.get(i).getAtt_d_uuid();
                                    record_created_dt = attach.get(i).getRecord_created_dt();
                                    loginInfo = AppData.getInstance().getLoginInfo();
                                    if (loginInfo != null) {
                                        try {
                                            // The URL carries the attachment's id, uuid and
                                            // creation date plus the session's st and tenant id;
                                            // an exception while reading these is caught and
                                            // logged.
                                            filePath = AppData.getInstance().getUrl("msg_m") + "m/msg_m/MSG_REC_ANNOUNCE_M/getBaseImageM.jpg?attachdataid=" + attachdataid + "&att_d_uuid=" + att_d_uuid + "&record_created_dt="+record_created_dt+"&st=" + loginInfo.getSt() + "&tid=" + loginInfo.getTenantVO().getTenantid().toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    newPicList.add(filePath);
                                }
                                Intent intent = new Intent(AnnounceDetailActivity.this, PictureActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("position",position);
                                bundle.putStringArrayList("newPicList",newPicList);
                                bundle.putSerializable("AnnounceDetailBean",bean);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        });


                    }
                }
                // Warning and error only log and close the dialog.
                @Override
                public void warning(AnnounceDetailBean data, Integer status, String message, String messageLevel) {
                    Log.i("tag",message);
                    builder.dismiss();
                }
                @Override
                public void error(Throwable t) {
                    Log.i("tag",String.valueOf(t.getMessage()));
                    builder.dismiss();
                }
            });
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Each header field is set only when it is non-empty.
        if(!TextUtils.isEmpty(announceBean.getAnnc_title())){
            tv_title.setText(announceBean.getAnnc_title());
        }
        if(!TextUtils.isEmpty(announceBean.getSend_org_name())){
            tv_department.setText(announceBean.getSend_org_name());
        }
        if(!TextUtils.isEmpty(announceBean.getSended_dt())){
            tv_time.setText(announceBean.getSended_dt());
        }
    }

    @Override
    protected void processClick(View v) {

    }
}
