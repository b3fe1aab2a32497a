/*
 * Lets a user set a new password for a phone number and then logs them straight in. initView reads
 * the regStoken and phone extras and registers the activity with ActivityCollector. initData wires
 * the show-password checkbox and the six-character minimum that gates the next button. A click on
 * next runs resetPassword, which sends the SHA-256 digest of the typed password through NetKit. On
 * status 1 the callback stores credentials, sets app-wide login data, push, request headers and IM
 * login, then opens MainActivity; the toolbar back button and the hardware back key both close
 * every collected activity.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityCollector;
import com.dalvomex.hap.fv.base.AppData;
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
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置密码
 */
public class NewPasswordActivity extends FrameActivity {
    /**
     * The password watcher enables this only once the field holds six or more characters; until
     * the first edit its state comes from the layout.
     */
    private Button nextBtn;
    private CheckBox check;
    private EditText password;
    /**
     * Token from the previous screen, read from the regStoken extra and sent unchanged with the
     * reset request; it is null when the extra is absent.
     */
    private String regStoken;
    private String phone;
    private String im_token;
    private String im_uuid;
    private ImageButton iv_back;
    private AbortableFuture<LoginInfo> loginRequest;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_password;
    }

    @Override
    protected void initView() {
        // Registering here lets ActivityCollector.finishAll close this screen along with the rest
        // of the flow; onDestroy removes it again.
        ActivityCollector.addActivity(this);
        TextView baseTitle = findViewById(R.id.base_title);
        baseTitle.setText("设置新密码");
        check = (CheckBox) findViewById(R.id.lookPwdCB);
        password = (EditText) findViewById(R.id.passwordET);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        regStoken= getIntent().getStringExtra("regStoken");
        phone = getIntent().getStringExtra("phone");
        iv_back = (ImageButton) findViewById(R.id.iv_back);
    }

    @Override
    protected void initListener() {
        nextBtn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Only installs listeners, so nothing is validated until the password is edited or the
        // checkbox toggled.
        updateButtonStatus();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes every activity ActivityCollector holds, not just this one, so going back
                // abandons the whole flow.
                ActivityCollector.finishAll();
                break;
            case R.id.nextBtn:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // finishAll runs first, and the key event is still handed on to the superclass
                // afterwards.
                ActivityCollector.finishAll();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存密码
     */
    private void resetPassword() {
        LoginInterface anInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        LoginInterface.FindPwd findPwd = new LoginInterface.FindPwd();
        findPwd.regStoken = regStoken;
        findPwd.phoneNumber = phone;
        // Only the SHA-256 digest of the typed text is sent; on success the field is read and
        // hashed again for storage.
        findPwd.password= SHAUtils.sha256Encrypt(password.getText().toString());
        NetKit.getInstance().action(anInterface.findPwd(findPwd), new NetKitCallBack<com.dalvomex.hap.fv.login.business.LoginInfo>() {
            @Override
            public void success(com.dalvomex.hap.fv.login.business.LoginInfo data) {
                // Status 1 is the only success value; a null body or any other status shows the
                // failure toast and keeps the user here.
                if(data!=null && data.getStatus()==1){
                    SpfHelper.saveString(NewPasswordActivity.this, "phone", phone);
                    SpfHelper.saveString(NewPasswordActivity.this, "password", SHAUtils.sha256Encrypt(password.getText().toString()));
                    SpfHelper.saveString(NewPasswordActivity.this, "test_selector", password.getText().toString());
                    // Stores the returned user in AppData so the screens opened next can read it.
                    AppData.getInstance().setLoginUserInfo(data);
                    List<Integer> pushTypes = new ArrayList<>();
                    // Push is initialised with the single type 0, null for the third argument, and
                    // the numeric user id turned into a string.
                    pushTypes.add(0);
                    FusionPush.getInstance().init(getApplicationContext(), pushTypes, null, data.getUserVO().getUserid() + "");

                    // Later NetKit requests carry the returned session token and the tenant id as
                    // headers.
                    NetKit.getInstance().setHeader(data.getSt(), data.getTenantVO().getTenantid().toString());
                    LoginBusiness.loginIM(data);
                    startActivity(new Intent(NewPasswordActivity.this, MainActivity.class));
                    // Finishing after startActivity means back from MainActivity does not return
                    // to this screen.
                    finish();
                }else{
                    Toast.makeText(NewPasswordActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void warning(com.dalvomex.hap.fv.login.business.LoginInfo data, Integer status, @NonNull String message, String messageLevel) {
                // Server warnings show the server's own message text.
                Toast.makeText(NewPasswordActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(Throwable t) {
                // Transport or parsing failures show the exception's message directly.
                Toast.makeText(NewPasswordActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * update password visibility & next button status(disabled or not).
     */
    private void updateButtonStatus() {
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads check.isChecked() rather than the isChecked argument; inside this callback
                // both hold the same value.
                if (check.isChecked()) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // setSelection puts the cursor back at the end of the text after the
                    // transformation method is swapped.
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
                // Six characters is the only rule: "abcde" leaves next disabled, "abcdef" enables
                // it; there is no maximum and no content check.
                if (s.length() < 6) {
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
        // Pairs with the addActivity call in initView.
        ActivityCollector.removeActivity(this);
    }
}
