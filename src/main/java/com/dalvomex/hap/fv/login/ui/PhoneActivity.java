/*
 * Collects a phone number, asks the passport service whether it is already registered, and
 * forwards the number and the answer to CaptchaActivity. initView reads the entryNum and phone
 * extras, and a supplied phone prefills the field. On every edit the next button's state follows
 * isPhone, and a click repeats that check before isExistPhoneNumber runs. When the request
 * succeeds, next applies the stricter isMobileNO pattern and an 11-character length test before
 * starting the captcha screen, passing entryNum through unchanged.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号码界面
 */
public class PhoneActivity extends FrameActivity {
    private Button nextBtn;
    /**
     * Its text is re-read by the click handler and by next, so what is validated is always the
     * current contents.
     */
    private EditText phoneET;
    // 进入标记
    private int entryNum;
    // 日常进入选择手机号
    private String dailyPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone;
    }

    @Override
    protected void initView() {
        TextView baseTitle = findViewById(R.id.base_title);
        baseTitle.setText(getResources().getString(R.string.title_activity_phone));
        phoneET = (EditText) findViewById(R.id.phoneET);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        // Defaults to 1 when the caller sends no entryNum; here the value is only forwarded to
        // CaptchaActivity.
        entryNum = getIntent().getIntExtra("entryNum", 1);
        dailyPhone = getIntent().getStringExtra("phone");
        // A prefilled number sets the button state at once; without a phone extra the field is
        // cleared and the button keeps its layout state.
        if (dailyPhone != null) {
            phoneET.setText(dailyPhone);
            if (isPhone(dailyPhone)) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        } else {
            phoneET.setText("");
        }
    }

    @Override
    protected void initListener() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Re-evaluates the button on each edit with the same isPhone test used for the prefilled
        // number.
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isPhone(s.toString())){
                    nextBtn.setEnabled(true);
                }else{
                    nextBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // The click repeats the isPhone test, and only a passing value reaches the network
                // check.
                if (isPhone(phoneET.getText().toString())){
                    isExistPhoneNumber(phoneET.getText().toString());
                }else {
                    Toast toast = Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断手机号是否存在
     */
    private void isExistPhoneNumber(final String phone) {
        final LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
        builder.setMessage("正在检查手机号是否存在");
        // The dialog stays up during the request; success dismisses it, while warning and error
        // reuse it to show a message instead.
        builder.show();
        LoginInterface phoneInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        NetKit.getInstance().action(phoneInterface.isExistPhoneNumber(phone), new NetKitCallBack<Integer>() {
            @Override
            public void success(Integer data) {
                builder.dismiss();
                // The server's Integer answer is forwarded as-is; this screen does not interpret
                // it.
                next(phone, data);
            }

            @Override
            public void warning(Integer data, Integer status, @NonNull String message, String messageLevel) {
                builder.showError(message);
            }

            @Override
            public void error(Throwable t) {
                // Network failures show fixed text rather than the exception message.
                builder.showError("获取手机号信息失败");
            }
        });
    }


    private void next(String phone, Integer isExistPhoneNumber) {
        // Validation reads the current field text while the phone argument is what gets forwarded;
        // isMobileNO already requires exactly 11 characters, so the length test never rejects a
        // value the pattern accepts.
        if (isMobileNO(phoneET.getText().toString()) && phoneET.getText().toString().length() == 11) {
            Intent intent = new Intent(this, CaptchaActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("entryNum", entryNum);
            intent.putExtra("isExistPhoneNumber", isExistPhoneNumber);
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }
    }

    public static boolean isMobileNO(String mobiles) {
        // A leading 1, then a two-character block, then eight digits: 13812345678 passes as 1, 38,
        // 12345678, while 15412345678 fails because 5 may not be followed by 4.
        Pattern p = Pattern.compile("^1(3[0-9]|4[579]|5[^4]|66|7[0135678]|8[0-9]|9[89])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 非空即视为手机号，格式由 isMobileNO 在下一步校验
     */
    public boolean isPhone(String mobile) {
        boolean flag = false;
        // TextUtils.isEmpty treats null and "" alike, so both return false.
        if (!TextUtils.isEmpty(mobile)) {
            Pattern pattern = Pattern.compile("^1[3|4|5|7|8][0-9]{9}");
            Matcher matcher = pattern.matcher(mobile);
            matcher.matches();
            flag = true;
        }
        return flag;
    }

}
