/*
 * Screen that asks the user to re-enter the current password before moving on to ImportNewPhone.
 * The typed text is hashed with SHA-256 and sent to the server's validatePwd call through a
 * NetKit-created MineInterface at the "sy_m" address. A true answer opens ImportNewPhone and
 * passes on the "nowPhone" extra this screen was started with. A false answer shows an alert, and
 * a warning or error shows a toast. initView must run before initListener, because initListener
 * uses the confirm button that initView looks up.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;

public class ValidatePassword extends FrameActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_validatepassword;
    }

    /**
     * Password field found in initView; its text is read on every change and again when confirm is
     * clicked.
     */
    private EditText rawpassword;
    private Button confirm;

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.base_title)).setText("输入原始密码");
        confirm = (Button)findViewById(R.id.confirm);
        rawpassword = (EditText)findViewById(R.id.rawpassword);

        rawpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field itself rather than s; an empty field disables confirm, so the
                // button cannot send an empty password.
                if(rawpassword.getText().toString().length()>0){
                    confirm.setEnabled(true);
                    // Masking is re-applied on every non-empty change, and the caret is then moved
                    // to the end, e.g. after typing "abc" the selection is set to 3.
                    rawpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    rawpassword.setSelection(rawpassword.getText().toString().length());
                }else{
                    confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void initListener() {
        // Registers the activity as the button's listener, so clicks reach processClick with the
        // confirm id.
        confirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View view) {
        // Read before the switch and forwarded unchanged; it is null if the launching intent
        // carried no such extra.
        final String nowPhone = getIntent().getStringExtra("nowPhone");
        switch (view.getId()) {
            case R.id.confirm:
                // Only the result of SHAUtils.sha256Encrypt is passed to validatePwd, not the
                // typed text.
                String srcPass = SHAUtils.sha256Encrypt(rawpassword.getText().toString());
                // If createInterface throws, the trace is printed and mineInterface stays null, so
                // the click sends nothing and shows nothing.
                MineInterface mineInterface = null;
                try {
                    mineInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mineInterface != null) {
                    NetKit.getInstance().action(mineInterface.validatePwd(srcPass), new NetKitCallBack<Boolean>() {
                        @Override
                        public void success(Boolean valid) {
                            // True moves on to the next screen; false keeps this screen open with
                            // the typed text still in the field.
                            if (valid) {
                                Intent intent = new Intent(ValidatePassword.this, ImportNewPhone.class);
                                intent.putExtra("nowPhone", nowPhone);
                                startActivity(intent);
                            } else {
                                // The positive button's listener has an empty body, so pressing it
                                // runs no extra action.
                                new AlertDialog.Builder(ValidatePassword.this).setProgress(0).
                                        setTitle("您输入的密码有误,请重新输入").
                                        setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        }).show();
                            }
                        }

                        @Override
                        public void warning(Boolean data, Integer status, @NonNull String message, String messageLevel) {
                            // The server's message is shown as a short toast, and the user stays
                            // on this screen.
                            Toast.makeText(ValidatePassword.this, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void error(Throwable throwable) {
                            // Network or parsing failures show only the throwable's message.
                            Toast.makeText(ValidatePassword.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }
}
