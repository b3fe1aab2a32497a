/*
 * Shows the result of a phone number change. It reads the new number from the "newPhone" extra,
 * which MineSendCode sets after a successful verification, and fills the shared change-phone
 * layout with it and the completion texts. Both the finish button and the back button return to
 * MineSecurityActivity with FLAG_ACTIVITY_CLEAR_TOP and pass the number on under the same
 * "newPhone" key.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;

/**
 * @description 完成修改
 */

public class PhoneModificationOk extends FrameActivity {
    private TextView presentPhone;

    private TextView phoneNumber;
    private Button changePhoneBtn;
    private ImageView changeimage;
    private TextView changephonelater;
    private TextView changePhoneExplain;
    private ImageButton backSecurity;
    /**
     * Set in initData from the intent, then used both for the on-screen number and for the extra
     * sent back to the security screen.
     */
    private String newPhone;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_changephone;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("修改完成");
        presentPhone = (TextView) findViewById(R.id.presentPhone);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        changePhoneBtn = (Button) findViewById(R.id.change_Phone_Btn);
        changeimage = (ImageView) findViewById(R.id.changeimage);
        changephonelater = (TextView) findViewById(R.id.changephonelater);
        changePhoneExplain = (TextView) findViewById(R.id.changePhoneExplain);
        changePhoneBtn = (Button) findViewById(R.id.change_Phone_Btn);
        backSecurity = (ImageButton) findViewById(R.id.back_Security);
    }

    @Override
    protected void initListener() {
        changePhoneBtn.setOnClickListener(PhoneModificationOk.this);
        backSecurity.setOnClickListener(PhoneModificationOk.this);
    }

    @Override
    protected void initData() {
        // If the extra is missing, this is null and the number view is given no text.
        newPhone=getIntent().getStringExtra("newPhone");
        presentPhone.setText("新的手机号");
        phoneNumber.setText(newPhone);
        changeimage.setImageResource(R.mipmap.ic_done);
        changephonelater.setText("手机号以修改完成");
        changePhoneExplain.setMaxEms(13);
        // setMaxEms above keeps this longer message to 13 ems per line, so it wraps across several
        // lines.
        changePhoneExplain.setText("您的登录手机号及通讯录手机号均已变更，以后请使用新号码。");
        changePhoneBtn.setText("完成");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.back_Security:
                Intent inte = new Intent(PhoneModificationOk.this, MineSecurityActivity.class);
                // CLEAR_TOP removes the activities above an existing security screen, so the code
                // entry screen left in the stack is removed with this one.
                inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Forwards the number under the key the earlier screens used, so the security
                // screen can read it.
                inte.putExtra("newPhone",newPhone);
                startActivity(inte);
                break;
            case R.id.change_Phone_Btn:
                Intent intent = new Intent(PhoneModificationOk.this, MineSecurityActivity.class);
                // The finish button repeats the back button's route and extra, so either button
                // leaves the user in the same state.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("newPhone",newPhone);
                startActivity(intent);
                break;
        }
    }

}
