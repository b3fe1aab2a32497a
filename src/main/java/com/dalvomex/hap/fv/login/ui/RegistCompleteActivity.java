/*
 * Final step of registration: the user enters a nickname and password and picks an industry, and a
 * successful completeRegister call logs them in and opens MainActivity. The regStoken and phone
 * extras from the previous step are sent with the password's SHA-256 digest, the nickname and the
 * industry code. The industry comes back from IndustriesActivity through onActivityResult, which
 * keeps the code in a field and shows the name. Three places recompute whether next is enabled,
 * and each requires a non-empty nickname, a non-empty industry code and at least six password
 * characters. The toolbar back button and the hardware back key both close every activity in
 * ActivityCollector.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityCollector;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.BuglyRegister;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.main.ui.MainActivity;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.fusionPush.FusionPush;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 补充注册信息界面
 */
public class RegistCompleteActivity extends FrameActivity {
    private Button nextBtn;
    private EditText password;
    private EditText nickname;
    private CheckBox check;
    /**
     * Tapping this row opens IndustriesActivity to choose an industry.
     */
    private RelativeLayout mRlindustry;
    private TextView tvSelector;
    private String phone;
    /**
     * Industry code returned by IndustriesActivity; it stays null until a pick is accepted, and
     * while empty it keeps next disabled.
     */
    private String industry;
    /**
     * REQUESTCODE tags the IndustriesActivity request, and RESULTCODE is the result that activity
     * must return for a pick to be accepted.
     */
    private static final int REQUESTCODE = 0;
    private static final int RESULTCODE = 1;
    private String regStoken;
    private String im_token;
    private String im_uuid;
    private ImageButton iv_back;
    private AbortableFuture<LoginInfo> loginRequest;
    /**
     * Kept in a field so that onDestroy can dismiss the dialog that is still showing.
     */
    private LoadingDialog.Builder builder;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_info;
    }

    @Override
    protected void initView() {
        // Registering lets finishAll close this screen with the rest of the flow; onDestroy
        // removes it again.
        ActivityCollector.addActivity(this);

        password = (EditText) findViewById(R.id.passwordET);
        nickname = (EditText) findViewById(R.id.nicknameET);
        mRlindustry =  (RelativeLayout) findViewById(R.id.industryRL);
        tvSelector = (TextView) findViewById(R.id.industryTV);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        check = (CheckBox) findViewById(R.id.lookPwdCB);
        // Sent unchanged with the completion request; it is null if the caller did not supply the
        // extra.
        regStoken= getIntent().getStringExtra("regStoken");
        phone = getIntent().getStringExtra("phone");
        iv_back = (ImageButton) findViewById(R.id.iv_back);
    }

    @Override
    protected void initListener() {
        mRlindustry.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        updateButtonStatus();
    }

    @Override
    protected void processClick(View v) {
		switch (v.getId()){
            case R.id.iv_back:
                // Closes every collected activity, so going back abandons the whole registration.
                ActivityCollector.finishAll();
                break;
            case R.id.industryRL:
				Intent intent = new Intent(RegistCompleteActivity.this, IndustriesActivity.class);
				// The pick returns through onActivityResult, which handles only this request code
				// paired with RESULTCODE.
				startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.nextBtn:
                registerComplete();
                break;
            default:
                break;
		}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // finishAll runs first, and the key event is still passed on to the superclass.
                ActivityCollector.finishAll();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册
     *
     */
    private void registerComplete() {
        // Each click makes a new dialog and overwrites the field, so onDestroy only dismisses the
        // most recent one.
        builder = new LoadingDialog.Builder(this);
        builder.show();
        LoginInterface anInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        LoginInterface.CompleteRegisterBody body = new LoginInterface.CompleteRegisterBody();
        body.regStoken = regStoken;
        body.phoneNumber= phone;
        body.password= SHAUtils.sha256Encrypt(password.getText().toString());
        body.nick= nickname.getText().toString();
        // Whenever the watchers or onActivityResult enabled next, industry was non-empty at that
        // moment.
        body.industy=industry;
        NetKit.getInstance().action(anInterface.completeRegister(body), new NetKitCallBack<com.dalvomex.hap.fv.login.business.LoginInfo>() {
            @Override
            public void success(com.dalvomex.hap.fv.login.business.LoginInfo data) {
                // Only status 1 counts as success; a null body or any other status shows the error
                // text and keeps the user here.
                if(data!=null && data.getStatus()==1){
                    builder.showSuccess("注册成功");
                    AppData.getInstance().setLoginUserInfo(data);
                    //上报bugly
                    if (null != data && null != data.getUserVO()){
                        BuglyRegister.initUserId(data);
                    }
                    List<Integer> pushTypes = new ArrayList<>();
                    pushTypes.add(0);
                    // Push is initialised with the single type 0, null for the third argument, and
                    // the user id as a string.
                    FusionPush.getInstance().init(getApplicationContext(), pushTypes, null, data.getUserVO().getUserid() + "");
                    // Later NetKit requests carry the returned session token and the tenant id.
                    NetKit.getInstance().setHeader(data.getSt(), data.getTenantVO().getTenantid().toString());
                    SpfHelper.saveString(RegistCompleteActivity.this, "phone", phone);
                    SpfHelper.saveString(RegistCompleteActivity.this, "password", SHAUtils.sha256Encrypt(password.getText().toString()));
                    SpfHelper.saveString(RegistCompleteActivity.this, "test_selector", password.getText().toString());
                    // The tenant id is also saved as a long under the key tenantid, which the
                    // password-reset screen does not do.
                    SpfHelper.saveLong(RegistCompleteActivity.this, "tenantid", data.getTenantVO().getTenantid());
                    LoginBusiness.loginIM(data);

                    startActivity(new Intent(RegistCompleteActivity.this, MainActivity.class));
                    // Finishing here keeps back from MainActivity from returning to this form.
                    finish();
                }else{
                    builder.showError("注册失败，请重试");
                }
            }

            @Override
            public void warning(com.dalvomex.hap.fv.login.business.LoginInfo data, Integer status, @NonNull String message, String messageLevel) {
				// Warnings and transport errors show the same fixed text as a bad status, so the
				// server's message is never shown.
				builder.showError("注册失败，请重试");
            }

            @Override
            public void error(Throwable t) {
                builder.showError("注册失败，请重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when both codes match; a cancelled pick returns a different result
        // code and leaves the previous industry unchanged.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            Bundle extras = data.getExtras();
            industry = extras.getString("code");
            String industryName=extras.getString("name");
            // The chosen name and the current nickname are saved as soon as the pick is made,
            // before registration succeeds.
            SpfHelper.saveString(this, "industry", industryName);
            SpfHelper.saveString(this, "nick_name", nickname.getText().toString());
            tvSelector.setText(industryName);
            // Picking can supply the last missing input: with nickname "abc" and password "abcdef"
            // already typed, a returned code enables next at once.
            if (!TextUtils.isEmpty(nickname.getText().toString()) && !TextUtils.isEmpty(industry) && password.getText().toString().length() >= 6) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        }
    }

    /**
     * update password visibility & next button status(disabled or not).
     */
    private void updateButtonStatus() {
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (check.isChecked()) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    password.setSelection(password.getText().length());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    password.setSelection(password.getText().length());
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks the other two inputs as well, since any of the three can be
                // the last one to become valid.
                if (TextUtils.isEmpty(nickname.getText().toString()) || TextUtils.isEmpty(industry) || s.length() < 6) {
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                }
            }
        });
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the nickname disables next even when the password and industry are
                // valid.
                if (password.getText().toString().length() < 6 || TextUtils.isEmpty(industry) || TextUtils.isEmpty(s)) {
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // builder stays null if no registration was attempted, hence the check.
        if(null != builder){
            builder.dismiss();
        }
        ActivityCollector.removeActivity(this);
    }
}
