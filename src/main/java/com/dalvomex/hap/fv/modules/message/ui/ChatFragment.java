/*
 * Hosts the instant-messaging conversation list and a warning bar that tracks the NIM client's
 * connection state. initView reads the account values from the app's login info and adds the
 * recent-contacts child fragment. initData registers a status observer and replays the current
 * status once, so the bar is correct before any change event arrives. Tapping the bar recovers in
 * stages: a missing im_uuid only shows a warning, a missing token is fetched from the "im_m"
 * service and then used to log in, and an existing token logs in directly if the account is
 * allowed. onDestroyView unregisters the observer.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.CachedFrameFragment;
import com.dalvomex.hap.fv.im.IMCache;
import com.dalvomex.hap.fv.im.business.IMInterface;
import com.dalvomex.hap.fv.im.business.IMLoginInfo;
import com.dalvomex.hap.fv.im.reminder.ReminderManager;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.im.session.extension.StickerAttachment;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ChatFragment extends CachedFrameFragment {

    private TextView tvWarning;
    private LinearLayout liWarning;
    private RecentContactsFragment fragment;
    // 在线状态观察者
    private Observer<StatusCode> statusCodeObserver;
    private String im_uuid;
    private String im_token;
    /**
     * Non-null only while a login is in flight; the dialog's cancel handler aborts it, and
     * onLoginDone clears it.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    private Long cuid;
    private String cu_nick;
    /**
     * Fully qualified because LoginInfo in this file names the NIM SDK type used for the IM login;
     * this field holds the app's own session info.
     */
    private com.dalvomex.hap.fv.login.business.LoginInfo loginUserInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_layout;
    }

    @Override
    protected void initView() {
        liWarning = (LinearLayout) findViewById(R.id.liWarning);
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        loginUserInfo = AppData.getInstance().getLoginInfo();
        // Each group of values is read only when its parent object exists; otherwise the values
        // stay null and the click handler's checks catch them.
        if (loginUserInfo != null && loginUserInfo.getUserVO() != null) {
            im_uuid = loginUserInfo.getUserVO().getIm_uuid();
            im_token = loginUserInfo.getUserVO().getIm_token();
            cu_nick = loginUserInfo.getUserVO().getUsername();
        }
        if (loginUserInfo != null && loginUserInfo.getCuvo() != null) {
            cuid = loginUserInfo.getCuvo().getCuid();
        }
        liWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order of need: without im_uuid nothing can proceed; without a
                // token, cuid is needed to request one; only with both does login depend on the
                // isCanImLogin quota flag.
                if (TextUtils.isEmpty(im_uuid)) {
                    Toast.makeText(getContext(), "未获取到im_uuid，请重新登陆后重试", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(im_token)) {
                    if (cuid == null) {
                        Toast.makeText(getContext(), "未获取到cuid，请重新登陆后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        requestImToken(im_uuid, cuid, cu_nick);
                    }
                } else {
                    if (loginUserInfo != null && loginUserInfo.isCanImLogin()) {
                        login(im_uuid, im_token);
                    }else {
                        Toast.makeText(getActivity(), "由于当前套餐额度限制,今日无法登录,请明天再试!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        addRecentContactsFragment();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {

        // 监听在线状态，被踢下线或未连接时显示提示
        statusCodeObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                // Being kicked shows the bar but still refreshes the list, so the loaded
                // conversations stay visible.
                if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT) {
                    liWarning.setVisibility(View.VISIBLE);
                    tvWarning.setText("您已在其他地方登陆");
                    if (fragment != null) {
                        fragment.requestMessages(true);
                    }
                } else {
                    if (code == StatusCode.PWD_ERROR) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("密码错误");
                    } else if (code == StatusCode.FORBIDDEN) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("禁止登陆即时通讯服务器");
                    } else if (code == StatusCode.NET_BROKEN) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("当前无网络连接");
                    } else if (code == StatusCode.UNLOGIN) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("未登录,点击登录即时通讯服务器");
                    } else if (code == StatusCode.CONNECTING) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("连接中...");
                    } else if (code == StatusCode.LOGINING) {
                        liWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText("登录中...");
                    } else {
                        // Any status not named above, such as a completed login, hides the bar and
                        // refreshes the list, adding the child fragment first if it was never
                        // created.
                        if (fragment != null) {
                            fragment.requestMessages(true);
                        }else {
                            addRecentContactsFragment();
                        }
                        liWarning.setVisibility(View.GONE);
                    }
                }
            }
        };
        observeOnlineStatus(true);
        // Replays the current status through the observer, because registering only reports later
        // changes.
        statusCodeObserver.onEvent(NIMClient.getStatus());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same observer instance that was registered, so a view that is destroyed
        // and recreated does not leave duplicate observers.
        observeOnlineStatus(false);
    }

    /**
     * 注册/注销在线状态观察者
     */
    private void observeOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusCodeObserver, register);
    }

    @Override
    protected void processClick(View v) {

    }

    private void login(String im_uuid, String im_token) {
        // The dialog can be cancelled with back but not by touching outside. Cancelling aborts the
        // pending login and clears it, and does nothing once onLoginDone has already nulled
        // loginRequest.
        DialogMaker.showProgressDialog(getContext(), null, "登录中", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginRequest != null) {
                    loginRequest.abort();
                    onLoginDone();
                }
            }
        }).setCanceledOnTouchOutside(false);
        final String account = im_uuid;
        final String token = im_token;
        // 登录
        loginRequest = NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account is stored in IMCache in lower case.
                IMCache.setAccount(account.toLowerCase());
                onLoginDone();
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // onLoginDone runs first, so the dialog closes before the toast. Codes 302 and 404
                // are reported as a wrong password, 415 as a timeout, and any other code as a
                // general failure.
                if (code == 302 || code == 404) {
                    Toast.makeText(getContext(), "登陆即时通讯服务器密码错误", Toast.LENGTH_SHORT).show();
                } else if (code == 415) {
                    Toast.makeText(getContext(), "连接超时，请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "登陆即时通讯服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                // An exception closes the dialog without showing any message.
                onLoginDone();
            }
        });
    }

    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 添加会话列表
     */
    private void addRecentContactsFragment() {
        // The child fragment is created and committed at most once per fragment instance, but the
        // callback is set on every call and replaces the previous one.
        if (fragment == null) {
            fragment = new RecentContactsFragment();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flRecentChat, fragment).commit();
        }
        fragment.setCallback(new RecentContactsCallback() {

            @Override
            public void onRecentContactsLoaded() {

            }

            @Override
            public void onUnreadCountChange(int unreadCount) {
                // Unread totals from the list are forwarded to ReminderManager.
                ReminderManager.getInstance().updateSessionUnreadNum(unreadCount);
            }

            @Override
            public void onItemClick(RecentContact recent) {
                switch (recent.getSessionType()) {
                    case P2P:
                        SessionHelper.startP2PSession(getActivity(), recent.getContactId());
                        break;
                    case Team:
                        SessionHelper.startTeamSession(getActivity(), recent.getContactId());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                // Sticker attachments get a fixed digest label; any other attachment type returns
                // null.
                return attachment instanceof StickerAttachment?"[贴图]":null;
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<>(1);
                uuids.add(msgId);
                // Looks up the tip message by its id with a blocking query and uses the "content"
                // entry of its remote extension as the digest. Returns null when no message is
                // found or the extension is empty.
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }
                return null;
            }
        });
    }

    private void requestImToken(String im_uuid, Long cuid, String cu_nick) {
        DialogMaker.showProgressDialog(getContext(), "正在登录...");
        // The body carries the IM account id, cuid and user name.
        IMInterface.IMBody body = new IMInterface.IMBody();
        body.setIm_uuid(im_uuid);
        body.setCuid(cuid);
        body.setCu_nick(cu_nick);
        try {
            String url = AppData.getInstance().getUrl("im_m");
            Call<ResultData<IMLoginInfo>> call = NetKit.getInstance().createInterface(url, IMInterface.class).getIMLoginInfo(body);
            NetKit.getInstance().action(call, new NetKitCallBack<IMLoginInfo>() {
                @Override
                public void success(IMLoginInfo data) {
                    DialogMaker.dismissProgressDialog();
                    // The token is stored in the field, so a later tap on the bar goes straight to
                    // login instead of fetching again; an empty token only shows a failure
                    // message.
                    im_token = data.getIm_token();
                    if (TextUtils.isEmpty(im_token)) {
                        Toast.makeText(getContext(), "获取im_token失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Uses the field im_uuid, which holds the same value the click handler
                        // passed in as the argument.
                        login(ChatFragment.this.im_uuid, im_token);
                    }
                }

                @Override
                public void warning(IMLoginInfo data, Integer status, @NonNull String message, String messageLevel) {
                    // Server warnings are shown to the user as sent, while transport errors below
                    // show a fixed failure message.
                    DialogMaker.dismissProgressDialog();
                    Log.i("tag", message);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(Throwable t) {
                    DialogMaker.dismissProgressDialog();
                    Log.i("tag", String.valueOf(t.getMessage()));
                    Toast.makeText(getContext(), "获取im_token失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // A failure while building the call closes the dialog and says so, as a failed
            // request does.
            e.printStackTrace();
            DialogMaker.dismissProgressDialog();
            Toast.makeText(getContext(), "获取im_token失败", Toast.LENGTH_SHORT).show();
        }
    }
}
