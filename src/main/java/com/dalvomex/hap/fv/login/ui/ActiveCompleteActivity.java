/*
 * Screen that finishes activating an account. It receives a registration token and a phone number
 * from the launching intent and collects a password, a nickname and an industry. The industry
 * comes from IndustriesActivity through onActivityResult. The next button is enabled only when the
 * nickname is non-empty, an industry code is set and the password has at least 6 characters. The
 * password watcher, the nickname watcher and the picker result each check this rule again. On a
 * successful activation response, the screen stores the login data, configures NetKit headers and
 * push, logs into IM and opens MainActivity.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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

public class ActiveCompleteActivity extends FrameActivity {
    private EditText password;//密码
    private EditText nickname;//昵称
    private Button nextBtn;//下一步
    private TextView tvSelector;
    private RelativeLayout mRlindustry;
    private CheckBox check;
    private AbortableFuture<LoginInfo> loginRequest;
    private ImageButton iv_back;
    /**
     * Read from the intent extras in initView and sent unchanged in the activation body. Each is
     * null if the caller did not supply it.
     */
    private String regStoken;
    private String phone;
    /**
     * Request code used to launch the industry picker. RESULTCODE is the only result code whose
     * data this screen reads.
     */
    private static final int REQUESTCODE = 0;
    private static final int RESULTCODE = 1;
    /**
     * Industry code, set only by onActivityResult. It stays null until the user picks an industry,
     * which keeps the next button disabled.
     */
    private String industry;
    /**
     * A new loading dialog is created for each activation request, and onDestroy dismisses the
     * latest one.
     */
    private LoadingDialog.Builder builder;
    private String im_token;
    private String im_uuid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_active_info;
    }

    @Override
    protected void initView() {
        // Registered so that ActivityCollector.finishAll can close this screen together with the
        // others. It is removed again in onDestroy.
        ActivityCollector.addActivity(this);
        password = findViewById(R.id.passwordET);
        nickname = findViewById(R.id.nicknameET);
        mRlindustry = findViewById(R.id.industryRL);
        tvSelector = findViewById(R.id.industryTV);
        nextBtn = findViewById(R.id.nextBtn);
        check = findViewById(R.id.lookPwdCB);
        regStoken = getIntent().getStringExtra("regStoken");
        phone = getIntent().getStringExtra("phone");
        iv_back = findViewById(R.id.iv_back);


    }

    @Override
    protected void initListener() {
        mRlindustry.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Attaches the password visibility toggle and both text watchers once, during setup.
        updateButtonStatus();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes every activity registered with ActivityCollector, not just this one.
                ActivityCollector.finishAll();
                break;
            case R.id.industryRL:
                Intent intent = new Intent(this, IndustriesActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.nextBtn:
                completeActivation();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also closes all collected activities, and the event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ActivityCollector.finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 激活后注册
     */
    private void completeActivation() {
        builder = new LoadingDialog.Builder(this);
        builder.show();
        LoginInterface anInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        LoginInterface.CompleteActiveBody completeActiveBody = new LoginInterface.CompleteActiveBody();
        completeActiveBody.regStoken = regStoken;
        completeActiveBody.phoneNumber = phone;
        // Only the SHA-256 hash of the typed password is sent. The same hash is stored under
        // "password" after success.
        completeActiveBody.password = SHAUtils.sha256Encrypt(password.getText().toString());
        completeActiveBody.nick = nickname.getText().toString();
        completeActiveBody.industy = industry;
        NetKit.getInstance().action(anInterface.completeActive(completeActiveBody), new NetKitCallBack<com.dalvomex.hap.fv.login.business.LoginInfo>() {
            @Override
            public void success(com.dalvomex.hap.fv.login.business.LoginInfo data) {
                // Only a non-null response with status 1 counts as success. Any other status shows
                // the generic failure message.
                if (data != null && data.getStatus() == 1) {
                    builder.showSuccess("激活成功");
                    AppData.getInstance().setLoginUserInfo(data);
                    if(data!=null&&data.getUserVO()!=null){
                        BuglyRegister.initUserId(data);
                    }
                    List<Integer> thirdPushTypes = new ArrayList<>();
                    // The push type list contains the single value 0, and the user id is passed as
                    // a string.
                    thirdPushTypes.add(0);
                    FusionPush.getInstance().init(getApplicationContext(), thirdPushTypes, null, data.getUserVO().getUserid() + "");
                    // Sets the session token and tenant id as headers that NetKit adds to later
                    // requests.
                    NetKit.getInstance().setHeader(data.getSt(),data.getTenantVO().getTenantid().toString());
                    // Saves the phone number, the password hash and the tenant id to preferences
                    // after a successful activation.
                    SpfHelper.saveString(ActiveCompleteActivity.this, "phone", phone);
                    SpfHelper.saveString(ActiveCompleteActivity.this, "password", SHAUtils.sha256Encrypt(password.getText().toString()));
                    SpfHelper.saveString(ActiveCompleteActivity.this, "test_selector", password.getText().toString());
                    SpfHelper.saveLong(ActiveCompleteActivity.this, "tenantid", data.getTenantVO().getTenantid());
                    LoginBusiness.loginIM(data);
                    startActivity(new Intent(ActiveCompleteActivity.this, MainActivity.class));
                    // Finishing here means the back key in MainActivity does not return to this
                    // form.
                    finish();
                } else {
                    builder.showError("激活失败，请重试");
                }
            }

            @Override
            public void warning(com.dalvomex.hap.fv.login.business.LoginInfo data, Integer status, @NonNull String message, String messageLevel) {
                // A warning response shows the server's message in the loading dialog instead of
                // proceeding.
                builder.showError(message);
            }

            @Override
            public void error(Throwable t) {
                builder.showError(t.getMessage());
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as a cancelled picker, leaves the industry and
        // the button unchanged.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            Bundle bundle = data.getExtras();
            industry = bundle.getString("code");
            String industryName = bundle.getString("name");
            // Saves the chosen industry name and the nickname typed so far to preferences.
            SpfHelper.saveString(ActiveCompleteActivity.this, "industry", industryName);
            SpfHelper.saveString(ActiveCompleteActivity.this, "nick_name", nickname.getText().toString());
            tvSelector.setText(industryName);
            // Checked again here because choosing an industry triggers neither text watcher. For
            // example, with nickname "Ann" and the 5-character password "abc12", picking an
            // industry still leaves the button disabled. Typing a sixth character then lets the
            // password watcher enable it.
            if(!TextUtils.isEmpty(nickname.getText().toString())&&!TextUtils.isEmpty(industry)&&password.getText().toString().length()>=6){
                nextBtn.setEnabled(true);
            }else{
                nextBtn.setEnabled(false);
            }
        }
    }

    private void updateButtonStatus() {
        check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // The visibility toggle reads the checkbox state directly. Both branches then move
                // the cursor back to the end of the text.
                if (check.isChecked()) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                    password.setSelection(password.getText().length());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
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
                // Uses the new text length `s` for the password part of the rule, so 6 characters
                // is the minimum.
                if (!TextUtils.isEmpty(nickname.getText().toString())&&!TextUtils.isEmpty(industry)&& s.length() >= 6) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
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
                // Same rule as the password watcher, with `s` as the new nickname text.
                if(password.getText().toString().length()>=6&&!TextUtils.isEmpty(industry)&&!TextUtils.isEmpty(s)){
                    nextBtn.setEnabled(true);
                }else{
                    nextBtn.setEnabled(false);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The builder is null if no activation request was ever started.
        if (builder!=null){
            builder.dismiss();
        }
        ActivityCollector.removeActivity(this);
    }
}
