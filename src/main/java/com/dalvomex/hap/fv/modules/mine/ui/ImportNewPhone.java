/*
 * Collects the new phone number and checks it before moving on to sending a code. initData shows
 * the current number from the "nowPhone" extra, grouped 3-4-4 when it has 11 characters. A
 * TextWatcher enables the Next button only when the field holds 11 or more characters. On click,
 * isMobileNO checks the format first, then the server is asked through phoneVerification whether
 * the number is still free. If it is free, MineSendCode opens with the old number as "phone" and
 * the new one as "newPhone". If it is taken, a dialog says the number is already registered. A bad
 * format only shows a toast.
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
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.modules.mine.bean.SendSMSBean;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述: 输入新手机号
 */

public class ImportNewPhone extends FrameActivity {
    private EditText newPhone;
    private Button importNextBtn;
    private TextView nowPhone;
    /**
     * Kept from the intent so that it can be forwarded as "phone" to MineSendCode.
     */
    private String nowPhoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_importnewphone;
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.base_title);
        title.setText("输入新手机号");
        newPhone = (EditText) findViewById(R.id.newPhone);
        importNextBtn = (Button) findViewById(R.id.importNext_Btn);
        nowPhone = (TextView) findViewById(R.id.nowPhone);
        newPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the length is checked here, not the digits: "1381234" keeps the button
                // disabled, and any 11 characters enable it. processClick then checks the format
                // fully.
                if (newPhone.getText().toString().length() < 11) {
                    importNextBtn.setEnabled(false);
                } else {
                    importNextBtn.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initListener() {
        importNextBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        nowPhoneNumber = intent.getStringExtra("nowPhone");
        // For example, "13812345678" splits at 3 and 7 into "138", "1234" and "5678" and is shown
        // as "当前号码: 138 1234 5678". Any other length is shown unchanged.
        if (nowPhoneNumber.length() == 11) {
            String firstPart = nowPhoneNumber.substring(0, 3);
            String middlePart = nowPhoneNumber.substring(3, 7);
            String lastPart = nowPhoneNumber.substring(7, 11);
            nowPhone.setText("当前号码: " + firstPart + " " + middlePart + " " + lastPart);
        } else {
            nowPhone.setText("当前号码: " + nowPhoneNumber);
        }

    }

    @Override
    protected void processClick(View v) {
        // The format check runs before the switch, so an invalid number shows the toast whatever
        // view was clicked.
        if (isMobileNO(newPhone.getText().toString())) {
            final SendSMSBean sendSMSBean = new SendSMSBean();
            sendSMSBean.phoneNumber = newPhone.getText().toString();
            sendSMSBean.captcha = "";
            switch (v.getId()) {
                case R.id.importNext_Btn:
                    MineInterface anInterface = null;
                    try {
                        anInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If createInterface threw, the click sends nothing and gives the user no
                    // feedback.
                    if (anInterface != null) {
                        NetKit.getInstance().action(anInterface.phoneVerification(newPhone.getText().toString()), new NetKitCallBack<Boolean>() {
                            @Override
                            public void success(Boolean data) {
                                // true from the server means the number is not yet registered, so
                                // the flow moves on to sending the code.
                                if (data) {// 选择新手机号，发送验证码
                                    Intent intent = new Intent(ImportNewPhone.this, MineSendCode.class);
                                    intent.putExtra("phone", nowPhoneNumber);
                                    intent.putExtra("newPhone", newPhone.getText().toString());
                                    startActivity(intent);
                                } else { // 手机号已注册
                                    // setProgress(0) and the fixed title and message come from the
                                    // uikit AlertDialog builder. The dialog is shown right after
                                    // it is built.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportNewPhone.this)
                                            .setProgress(0)
                                            .setTitle("该手机已注册,更换失败").setMessage("请使用现场总管正常登录该手机,并\n在“我的-账户安全-注销用户”中进行\n操作,之后再次尝试")
                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                @Instrumented
                                                public void onClick(View view) {
                                                    // The positive button only reports the click to
                                                    // VdsAgent and adds no other action of its own.
                                                    VdsAgent.onClick(this, view);
                                                }
                                            });
                                    builder.show();
                                }
                            }

                            // Server warnings and network errors are ignored, so the user stays on
                            // this screen with no message.
                            @Override
                            public void warning(Boolean data, Integer status, @NonNull String message, String messageLevel) {
                            }

                            @Override
                            public void error(Throwable t) {
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        } else {
            // The toast is handed to VdsAgent.showToast instead of calling show() on it directly.
            Toast toast = Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }


    }

    /**
     * Matches exactly 11 digits: one of the listed three-digit prefixes followed by 8 more digits.
     * "13812345678" matches, while "15412345678" fails because 15[^4,\D] excludes 154.
     * "19412345678" fails because 19[0-35-9] skips 194, and "17912345678" fails because 17[0-8]
     * stops at 178. Any length other than 11 fails.
     */
    public static boolean isMobileNO(String mobiles) {
        // The pattern is compiled again on every call. Because it is anchored with ^ and $ and
        // checked with matches(), the whole string has to fit.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(166)|(17[0-8])|(18[0-9])|(19[0-35-9])|(147)|(145))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
