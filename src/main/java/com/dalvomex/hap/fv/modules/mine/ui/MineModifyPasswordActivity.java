/*
 * Lets the user change the login password using three fields: old, new and confirmation.
 * TextWatchers keep one flag per field and enable the submit button only while all three are
 * non-empty. On click, the old password is checked against the value stored locally under
 * "test_selector", and the new and confirmation values must match exactly. Only then does
 * updatePassword send hashed old and new values, with the stored phone, to the server. On success
 * the stored value is replaced and a confirmation screen opens; every failure path shows a toast
 * except a failure to build the network interface.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePassWord;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

public class MineModifyPasswordActivity extends FrameActivity {
    //    修改密码
    private EditText mOldPasswordET, mNewPasswordET, mConfirmPasswordET;
    private Button mButton;
    /**
     * Each flag is true while its field holds at least one character; allFilled combines them to
     * decide the button state.
     */
    private boolean mOldPasswordFilled, mNewPasswordFilled, mConfirmPasswordFilled;
    /**
     * Read once in initView, so the check uses the value stored when the screen opened. The
     * success callback overwrites the stored copy but not this field.
     */
    private String loginPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_modify_password;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("修改密码");
        mOldPasswordET = (EditText) findViewById(R.id.modify_password_old_ET);
        mNewPasswordET = (EditText) findViewById(R.id.modify_password_new_ET);
        mConfirmPasswordET = (EditText) findViewById(R.id.modify_password_confirm_ET);
        mButton = (Button) findViewById(R.id.modify_password_Btn);
        // The success callback in updatePassword writes the new password back under this same key,
        // so the next visit to this screen compares against it.
        loginPwd = SpfHelper.getString(this, "test_selector");
    }

    @Override
    protected void initListener() {
        mButton.setOnClickListener(this);
        mOldPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Deleting the last character sets the flag false again, and the check below then
                // disables the button.
                if (mOldPasswordET.getText().toString().length() >= 1) {
                    mOldPasswordFilled = true;
                } else {
                    mOldPasswordFilled = false;
                }
                // Runs on every change in any of the three fields, so the button becomes enabled
                // as soon as the last empty field gets a character.
                if (allFilled()) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mNewPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as the old-password watcher, applied to the new-password field.
                if (mNewPasswordET.getText().toString().length() >= 1) {
                    mNewPasswordFilled = true;
                } else {
                    mNewPasswordFilled = false;
                }
                if (allFilled()) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mConfirmPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule again for the confirmation field; all three watchers must stay in step
                // for allFilled to be right.
                if (mConfirmPasswordET.getText().toString().length() >= 1) {
                    mConfirmPasswordFilled = true;
                } else {
                    mConfirmPasswordFilled = false;
                }
                if (allFilled()) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            // The checks run in order: the stored old password, then new equals confirmation, then
            // the network call. Each failed check shows a long toast and stops there, so nothing
            // is sent unless both pass.
            case R.id.modify_password_Btn:
                //判断原密码是否正确
                    if (loginPwd.equals(mOldPasswordET.getText().toString())){
                        //判断两次密码是否一致
                        if (compare()){
                            updatePassword();
                        }else{
                            Toast toast = Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        }
                    }else{
                        Toast toast = Toast.makeText(this, "原密码输入错误", Toast.LENGTH_LONG);
                        VdsAgent.showToast(toast);
                    }
                break;
            default:
                break;
        }
    }

    /**
     * True only when all three fields have at least one character.
     */
    public boolean allFilled() {
        if (mOldPasswordFilled && mNewPasswordFilled && mConfirmPasswordFilled) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * An exact, case-sensitive match with no trimming, so "abc" and "abc " count as different and
     * the mismatch toast is shown.
     */
    public boolean compare(){
        if (mConfirmPasswordET.getText().toString().equals(mNewPasswordET.getText().toString())){
            return true ;
        }else{
            return false;
        }
    }



    /*
    *进行原密码验证 保存到本地 完成修改
    * */
    public void updatePassword(){

        // The request carries the phone saved under "phone", which MineSecurityActivity writes,
        // and both password fields are set to the output of SHAUtils.sha256Encrypt rather than the
        // typed text.
        UpdatePassWord password = new UpdatePassWord();
        password.MinePhone = SpfHelper.getString(this,"phone");
        password.oldPwd = SHAUtils.sha256Encrypt(mOldPasswordET.getText().toString());
        password.newPwd = SHAUtils.sha256Encrypt(mNewPasswordET.getText().toString());

        MineInterface mineInterface = null;
        // Any exception from building the interface is printed and leaves mineInterface null. The
        // method then ends without sending a request or showing a message.
        try {
            mineInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mineInterface != null) {
            // The result comes back through one of the callbacks below: success, warning or error.
            NetKit.getInstance().action(mineInterface.updatePassWord(password), new NetKitCallBack<Object>() {
                @Override
                public void success(Object data) {
                    // Stores the new password as typed under the key the old-password check reads,
                    // so a later change on this screen compares against it.
                    SpfHelper.saveString(MineModifyPasswordActivity.this,"test_selector",mNewPasswordET.getText().toString());
                    //跳转页面
                    Intent intent = new Intent(MineModifyPasswordActivity.this,PasswordModificationOk.class);
                    startActivity(intent);
                }

                @Override
                public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                    // warning shows the server's own message text; error covers failures that have
                    // no such message and shows a fixed text.
                    Toast toast = Toast.makeText(MineModifyPasswordActivity.this, message, Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }

                @Override
                public void error(Throwable throwable) {
                    Toast toast = Toast.makeText(MineModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }
            });
        }
    }
}
