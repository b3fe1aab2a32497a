/*
 * Shows one contact's detail card from a User passed in the launching Intent, then adds to it from
 * a network lookup. initView binds the widgets. initData fills the name, the activation hint, the
 * phone row and a one-row info list from the User, and asks getNetData for the server record only
 * when a User is present. getNetDataSuccess appends department and email rows to the same list the
 * adapter holds and replaces the phone number, keeping the current masked or shown state. Clicks
 * dial the number, toggle masking, or open a one-to-one chat after checking the signed-in account
 * and the chat client's state.
 */
package com.dalvomex.hap.fv.modules.message.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.common.ui.ListViewForScrollView;
import com.dalvomex.hap.fv.im.session.SessionHelper;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.modules.message.adapter.PersonInfoAdapter;
import com.dalvomex.hap.fv.modules.message.business.PersonInfo;
import com.dalvomex.hap.fv.modules.message.business.UserInfoInterface;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情
 */
public class PersonCardActivity extends FrameActivity {

    private ListViewForScrollView lvScroll;
    private TextView tvPhoneNum;
    private TextView tvShow;
    private RelativeLayout rePhone;
    private RelativeLayout reMessage;
    private TextView tvHeadName;
    private TextView tvPersonName;
    private TextView tvCompanyName;

    private User user;
    private Org org;
    /**
     * Toggle state for the phone row. It starts masked and flips on each tvShow click, and it is
     * reused when the server number replaces the local one.
     */
    private boolean showPhoneNum = false;
    /**
     * Rows shown by lvScroll. The adapter is built on this same list, so rows appended later only
     * need notifyDataSetChanged.
     */
    private List<PersonInfo> personInfos;
    private PersonInfoAdapter adapter;
    /**
     * Number dialed by call and shown by onClicktvShow. It is set from the User first, then
     * overwritten by the server record, possibly with an empty value.
     */
    private String phoneNum;
    private RelativeLayout rePlan;
    private LinearLayout liPhone;
    private TextView tvActive;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_card;
    }

    @Override
    protected void initView() {

        ((TextView) findViewById(R.id.base_title)).setText("个人详情");

        lvScroll = (ListViewForScrollView) findViewById(R.id.lvScroll);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvShow = (TextView) findViewById(R.id.tvShow);
        tvShow.setOnClickListener(this);
        tvHeadName = (TextView) findViewById(R.id.tvHeadName);
        tvPersonName = (TextView) findViewById(R.id.tvPersonName);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        rePhone = (RelativeLayout) findViewById(R.id.rePhone);
        rePhone.setOnClickListener(this);
        reMessage = (RelativeLayout) findViewById(R.id.reMessage);
        reMessage.setOnClickListener(this);

        // The message row is only offered when IM is enabled; processClick checks the same flag
        // again before opening a chat.
        if (Constant.isShowIM()) {  // 获取变量值
            reMessage.setVisibility(View.VISIBLE);
        } else {
            reMessage.setVisibility(View.GONE);
        }

        rePlan = (RelativeLayout) findViewById(R.id.rePlan);

        liPhone = (LinearLayout) findViewById(R.id.liPhone);
        tvActive = (TextView) findViewById(R.id.tvActive);


    }

    /**
     * Shows a toast when no number is known, so an empty value never reaches the dialer.
     */
    private void call() {
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "未获取到该联系人手机号", Toast.LENGTH_LONG).show();
        } else {
            diallPhone(phoneNum);
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call itself.
     */
    public void diallPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The User arrives under this class's name as the extra key and the Org under "param1".
        // With no User, nothing is filled and no request is made.
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra(PersonCardActivity.class.getName());
        org = (Org) intent.getSerializableExtra("param1");

        if (user != null) {
            //初始化部分数据
            tvHeadName.setText(user.getCu_nick());
            tvPersonName.setText(user.getUsername());


            // tvActive is shown only when IM is enabled and the user's active flag is not exactly
            // 1; a null flag counts as not active.
            if (!Constant.isShowIM()) {  // 获取变量值
                tvActive.setVisibility(View.GONE);
            } else {
                if (user.getCu_is_active() != null && 1 == user.getCu_is_active()) {
                    tvActive.setVisibility(View.GONE);
                } else {
                    tvActive.setVisibility(View.VISIBLE);
                }
            }

            String mobile = user.getMobile();
            phoneNum = mobile;
            if (TextUtils.isEmpty(mobile)) {
                liPhone.setVisibility(View.GONE);
            } else {
                liPhone.setVisibility(View.VISIBLE);
                tvPhoneNum.setText(mobile);
                // Starts masked, matching the initial false value of showPhoneNum.
                onClicktvShow(false);
            }
            rePlan.setVisibility(View.GONE);
            // The name is always the first row; department and email may be appended after the
            // server reply.
            personInfos = new ArrayList<>();
            PersonInfo nameInfo = new PersonInfo();
            nameInfo.setKey("姓名");
            nameInfo.setValue(user.getUsername());
            personInfos.add(nameInfo);

            adapter = new PersonInfoAdapter(this, personInfos);
            lvScroll.setAdapter(adapter);


        }

        if (user != null) {
            getNetData();
        }

    }

    /**
     * Builds the service from the URL stored under "sy_m"; if building throws, the exception is
     * only printed and no request is sent. A non-null reply goes to getNetDataSuccess, a warning
     * shows the server's own message, and an error shows a generic toast.
     */
    private void getNetData() {

        UserInfoInterface userInfoInterface = null;
        try {
            String url = AppData.getInstance().getUrl("sy_m");
            userInfoInterface = NetKit.getInstance().createInterface(url, UserInfoInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userInfoInterface != null) {

            NetKit.getInstance().action(userInfoInterface.getUserInfo(user.getUserid()), new NetKitCallBack<UserInfoInterface.UserInfo>() {
                @Override
                public void success(UserInfoInterface.UserInfo data) {
                    if (data != null) {
                        getNetDataSuccess(data);
                    }
                }

                @Override
                public void warning(UserInfoInterface.UserInfo data, Integer status, @NonNull String message, String messageLevel) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void error(Throwable t) {
                    Toast.makeText(getApplicationContext(), "获取网络数据失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Appends department, which is also shown as the company name, and then email, each only when
     * non-empty, so the list is name, then department, then email, with gaps skipped.
     */
    private void getNetDataSuccess(UserInfoInterface.UserInfo data) {
        // 获取数据成功
        String orgname = data.getOrgname();
        if (!TextUtils.isEmpty(orgname)) {
            //初始化部分数据
            tvCompanyName.setText(orgname);

            PersonInfo deptInfo = new PersonInfo();
            deptInfo.setKey("部门");
            deptInfo.setValue(orgname);
            personInfos.add(deptInfo);
        }

        String email = data.getEmail();
        if (!TextUtils.isEmpty(email)) {
            PersonInfo emailInfo = new PersonInfo();
            emailInfo.setKey("邮箱");
            emailInfo.setValue(email);
            personInfos.add(emailInfo);
        }

        // The request only starts after initData created the adapter, so this redraws the list
        // with the new rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


        String mobile = data.getMobile();
        // The server number replaces the local one even when empty. In that case the phone row is
        // hidden and call shows the missing-number toast.
        phoneNum = mobile;
        if (!TextUtils.isEmpty(mobile)) {
            liPhone.setVisibility(View.VISIBLE);
            tvPhoneNum.setText(mobile);
            // Passing the current toggle keeps a number the user chose to reveal shown after the
            // refresh.
            onClicktvShow(showPhoneNum);
        } else {
            liPhone.setVisibility(View.GONE);
        }

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.rePhone:
                call();
                break;
            case R.id.reMessage:
                if (Constant.isShowIM()) {  // 获取变量值
                    p2PChat();
                }
                break;
            case R.id.tvShow:
                // Flip first, then render, so the label always names what the next click will do.
                showPhoneNum = !showPhoneNum;
                onClicktvShow(showPhoneNum);
                break;
        }
    }

    /**
     * When hiding, characters at indices 3 to 7 become '*', but only if the number has at least 10
     * characters: "12345678901" becomes "123*****901", while a 9-character number stays unmasked.
     * The parameter shadows the field, so each caller passes the state to draw.
     */
    private void onClicktvShow(boolean showPhoneNum) {
        if (showPhoneNum) {
            tvPhoneNum.setText(phoneNum);
            tvShow.setText("隐藏");
        } else {
            StringBuffer stringBuffer = new StringBuffer(phoneNum);
            for (int i = 3; i < 8; i++) {
                if (stringBuffer.length() - 1 > 8) {
                    stringBuffer.setCharAt(i, '*');
                }
            }
            tvPhoneNum.setText(stringBuffer);
            tvShow.setText("显示");
        }
    }


    /**
     * Checks run in order: the signed-in user's id must be known and differ from the card user's
     * id, the card user must be active (flag 1) with an IM id, and the chat client must be logged
     * in. Each failed check shows its own toast.
     */
    private void p2PChat() {
        LoginInfo loginUserInfo = AppData.getInstance().getLoginInfo();
        if (loginUserInfo != null && loginUserInfo.getUserVO() != null && loginUserInfo.getUserVO().getUserid() != null) {
            if (loginUserInfo.getUserVO().getUserid().longValue() == user.getUserid()) {
                Toast.makeText(this, "不能跟自己进行聊天", Toast.LENGTH_SHORT).show();
            } else {

                if (user.getCu_is_active() != null && user.getCu_is_active() == 1 && user.getIm_uuid() != null) {

                    if (NIMClient.getStatus() == StatusCode.LOGINED) {
                        // 启动聊天界面
                        SessionHelper.startP2PSession(this, user.getIm_uuid());
                    } else {
                        Toast.makeText(this, "您还未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "该用户未激活暂时不能与其聊天", Toast.LENGTH_SHORT).show();
                }


            }
        } else {
            Toast.makeText(this, "获取当前用户信息失败", Toast.LENGTH_SHORT).show();
        }

    }
}
