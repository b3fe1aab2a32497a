/*
 * Shows the account-security menu: the current login phone, a row for changing the password, three
 * rows that only show a placeholder toast, and a row for changing the login phone. initView takes
 * the phone from the "newPhone" extra when it is present and non-empty, and saves it under "phone"
 * in local preferences; otherwise it reads the saved value. processClick routes each row by its
 * view id.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.SpfHelper;

public class MineSecurityActivity extends FrameActivity {
    //    账号安全
    private TextView mPhoneTV, mRealNameAuthenticationTV, mWXBindingTV, mPaymentPasswordTV;
    private RelativeLayout mModifyPasswordRL, mRealNameAuthenticationRL, mWXBindingRL, mPaymentPasswordRL;
    RelativeLayout loginPhone;
    /**
     * Set only in the fallback branch of initView; when the phone comes from the intent, this
     * stays null.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_security;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("账号安全");
        mPhoneTV = (TextView) findViewById(R.id.security_phone_TV);
        // Saving the extra makes it the value later read from "phone", including the phone that
        // MineModifyPasswordActivity sends with a password change.
        if (getIntent().getStringExtra("newPhone")!= null && !getIntent().getStringExtra("newPhone").isEmpty()){
            mPhoneTV.setText(getIntent().getStringExtra("newPhone"));
            SpfHelper.saveString(this,"phone",getIntent().getStringExtra("newPhone"));
        }else {
            phone = SpfHelper.getString(this,"phone");
            mPhoneTV.setText(phone);
        }
        mModifyPasswordRL = (RelativeLayout) findViewById(R.id.security_modify_password_RL);
        mRealNameAuthenticationRL = (RelativeLayout) findViewById(R.id.security_real_name_authentication_RL);
        mRealNameAuthenticationTV = (TextView) findViewById(R.id.security_real_name_authentication_TV);
        mWXBindingRL = (RelativeLayout) findViewById(R.id.security_WX_binding_RL);
        mWXBindingTV = (TextView) findViewById(R.id.security_WX_binding_TV);
        mPaymentPasswordRL = (RelativeLayout) findViewById(R.id.security_payment_password_RL);
        mPaymentPasswordTV = (TextView) findViewById(R.id.security_payment_password_TV);
        loginPhone = (RelativeLayout) findViewById(R.id.loginPhone);
        // privateService 模式下不显示修改登录手机号选项
        if (FlavorConfig.privateService()){
            // A GONE row cannot be tapped, so in privateService mode the ChangePhone branch of
            // processClick is never reached from this screen.
            loginPhone.setVisibility(View.GONE);
        }else {
            loginPhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        mModifyPasswordRL.setOnClickListener(this);
        mRealNameAuthenticationRL.setOnClickListener(this);
        mWXBindingRL.setOnClickListener(this);
        mPaymentPasswordRL.setOnClickListener(this);
        loginPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        // One Intent is built on every click, but only the password and phone cases use it.
        Intent intent =new Intent();
        switch (v.getId()) {
            case R.id.security_modify_password_RL:
                intent.setClass(this,MineModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.security_real_name_authentication_RL: {
                // This row and the two below it only show a placeholder toast and navigate
                // nowhere.
                Toast toast = Toast.makeText(this, "功能开发中，敬请期待", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                break;
            }
            case R.id.security_WX_binding_RL: {
                Toast toast = Toast.makeText(this, "功能开发中，敬请期待", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                break;
            }
            case R.id.security_payment_password_RL: {
                Toast toast = Toast.makeText(this, "功能开发中，敬请期待", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                break;
            }
            case R.id.loginPhone:
                intent.setClass(this,ChangePhone.class);
                // getText returns a CharSequence, so the CharSequence overload of putExtra stores
                // the phone exactly as it is currently displayed.
                intent.putExtra("phone", mPhoneTV.getText());
                startActivity(intent);
                break;
        }
    }
}
