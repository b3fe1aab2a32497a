/*
 * Settings screen for a one-to-one chat with the account passed in the launching intent: it shows
 * the peer's name and avatar text, toggles message mute for that peer, opens history and search
 * screens, and clears the local chat history after confirmation. onCreate reads the account, binds
 * views, wires the mute row and fills in the name, and onResume then syncs the mute switch from
 * the SDK setting. The isMute field and the switch are shared by the mute click handler, its
 * request callbacks and updateSwitchBtn, and all of them keep the two equal. initNotify must run
 * before the first onResume, because updateSwitchBtn writes to switchMute, which initNotify looks
 * up.
 */
package com.dalvomex.hap.fv.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.plugin.android.personselector.custom.HeadView;
import com.dalvomex.hap.plugin.android.personselector.utils.NameUtil;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.message.MessageHistoryActivity;
import com.netease.nim.uikit.business.session.message.SearchMessageActivity;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class MessageInfoActivity extends UI implements View.OnClickListener {

    /**
     * Intent extra key written by startActivity and read back in onCreate as the peer account.
     */
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    private static final int REQUEST_CODE_NORMAL = 1;

    // view

    private RelativeLayout history_query;

    private RelativeLayout search_message;

    private RelativeLayout reClearHistory;

    private RelativeLayout reHead;
    private TextView tvName;
    private TextView tvActivate;
    private TextView tvDept;
    private HeadView headView;

    // data
    private String account; // 聊天对象帐号
    private RelativeLayout reMute;
    private Switch switchMute;
    /**
     * True means notifications from the peer are off; it is the inverse of the notify flag the
     * FriendService stores and receives.
     */
    private boolean isMute = false;

    /**
     * 启动入口
     */
    public static void startActivity(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_info_activity);
        ToolBarOptions options=new NimToolBarOptions();
        options.titleId= R.string.message_info;
        options.navigateId= R.mipmap.person_selection_back;
        setToolBar(R.id.toolbar,options);
        // 聊天对象
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // findViews has to come before initData, which writes into headView and tvName.
        findViews();
        initNotify();
        initData();
    }

    private void initData(){
        // The user info provider may return null or a user with an empty name; both cases fall
        // back to the placeholder name "无名".
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
            String name = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : "无名";
            // The avatar shows a text that NameUtil derives from the resolved name, not an image.
            headView.setText(NameUtil.getName(name));
            tvName.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : "无名");
    }

    @Override
    protected void onResume() {
        // The switch is re-read on every resume, so it reflects a mute setting changed on another
        // screen while this one was paused.
        super.onResume();
        // 按照设置更新消息免打扰开关
        updateSwitchBtn();
    }

    private void findViews() {
        // 查找聊天记录
        history_query = (RelativeLayout) findViewById(R.id.history_query);
        // 查找聊天记录
        search_message = (RelativeLayout) findViewById(R.id.search_message);
        history_query.setOnClickListener(this);
        search_message.setOnClickListener(this);

        reHead=(RelativeLayout)findViewById(R.id.reHead);
        headView=(HeadView)findViewById(R.id.headView);
        tvName=(TextView)findViewById(R.id.tvName);
        tvActivate=(TextView)findViewById(R.id.tvActivate);
        tvDept=(TextView)findViewById(R.id.tvDept);
        reClearHistory=(RelativeLayout)findViewById(R.id.reClearHistory);
        reHead.setOnClickListener(this);
        reClearHistory.setOnClickListener(this);
    }

    /**
     * 设置消息免打扰开关
     */
    private void initNotify() {
        switchMute=(Switch)findViewById(R.id.switchMute);
        reMute=(RelativeLayout)findViewById(R.id.reMessageMute);
        reMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is optimistic: the state and switch flip first and are flipped back
                // if the request cannot be sent or fails. For example, isMute goes from false to
                // true, the switch is checked, and setMessageNotify is then called with false.
                isMute = !isMute;
                switchMute.setChecked(isMute);
                if (!NetworkUtil.isNetAvailable(MessageInfoActivity.this)) {
                    Toast.makeText(MessageInfoActivity.this, R.string.network_is_not_available,Toast.LENGTH_SHORT).show();
                    // With no network the change is undone before any request is made, so the SDK
                    // setting is left as it was.
                    switchMute.setChecked(!isMute);
                    isMute = !isMute;
                    return;
                }

                // The second argument means "notify", so it is passed as the inverse of the new
                // isMute value.
                NIMClient.getService(FriendService.class).setMessageNotify(account, !isMute).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // By the time of the callback, isMute already holds the new state, so
                        // false here means mute was just turned off.
                        if (!isMute) {
                            Toast.makeText(MessageInfoActivity.this,"关闭消息免打扰成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageInfoActivity.this,"开启消息免打扰成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 408 is shown as the network-unavailable message, and any other code
                        // is shown as a raw number. In both cases the toggle is undone.
                        if (code == 408) {
                            Toast.makeText(MessageInfoActivity.this,R.string.network_is_not_available,Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageInfoActivity.this,"on failed:" + code,Toast.LENGTH_SHORT).show();
                        }

                        switchMute.setChecked(!isMute);
                        isMute = !isMute;
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // An exception undoes the toggle as well, but shows no toast.
                        switchMute.setChecked(!isMute);
                        isMute = !isMute;
                    }
                });
            }
        });
    }

    /**
     * *********************************** 设置 ***********************************
     */

    @Override
    public void onClick(View v) {
        // The ids handled here are those of the rows that findViews registered with this listener.
        switch (v.getId()) {
            case R.id.reHead:
                // The person card opens only when a listener has been registered with
                // NimUIKitImpl. Otherwise a tap on the header does nothing.
                if(NimUIKitImpl.getIntoPersonCardActivityListener() != null) {
                    NimUIKitImpl.getIntoPersonCardActivityListener().intoPersonCardActivityByIMid(this, account);
                }
                break;
            case R.id.history_query:
                MessageHistoryActivity.start(this, account, SessionTypeEnum.P2P);
                break;
            case R.id.search_message:
                SearchMessageActivity.start(this, account, SessionTypeEnum.P2P);
                break;
            case R.id.reClearHistory:
                // History is cleared only from the confirm button, so an accidental tap on the row
                // deletes nothing.
                new AlertDialog.Builder(this).setTitle("您确定要清空聊天记录吗?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearHistory();

                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    private void clearHistory(){
        // Stored P2P history is cleared first, and then the message list panel helper is told, so
        // that open message lists for this account drop their messages too.
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);

        MessageListPanelHelper.getInstance().notifyClearMessages(account);

        Toast.makeText(MessageInfoActivity.this,"聊天记录已清空", Toast.LENGTH_LONG).show();
    }

    private void updateSwitchBtn() {
        // The switch shows mute, which is the inverse of the SDK's need-notify flag. isMute is
        // resynced with it so that the next toggle starts from the stored state.
        boolean isNeedNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
        switchMute.setChecked(!isNeedNotify);
        isMute = !isNeedNotify;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are only passed on to the superclass. No request code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
