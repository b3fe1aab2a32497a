/*
 * First step of changing the phone number. It shows the number passed in the "phone" extra, and
 * its change button opens ValidatePassword with that number as the "nowPhone" extra. The back
 * button only finishes the screen. initListener registers this activity as the click listener on
 * both buttons, so it needs initView to have bound them first.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;

/**
 * 描述: 更改手机号
 */

public class ChangePhone extends FrameActivity {

    private Button changePhoneBtn;
    private TextView phoneNumber;
    private TextView presentPhone;
    private ImageView changeimage;
    private ImageButton backSecurity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changephone;
    }


    @Override
    @SuppressLint("ResourceAsColor")
    protected void initView() {
        TextView textView = (TextView) findViewById(R.id.base_title);
        textView.setText("更换手机号");
        presentPhone = (TextView) findViewById(R.id.presentPhone);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        changePhoneBtn = (Button) findViewById(R.id.change_Phone_Btn);
        changeimage = (ImageView) findViewById(R.id.changeimage);
        backSecurity = (ImageButton) findViewById(R.id.back_Security);
    }

    @Override
    protected void initListener() {
        changePhoneBtn.setOnClickListener(this);
        backSecurity.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the "phone" extra is missing this is null, and the TextView then shows no text.
        String phone = getIntent().getStringExtra("phone");
        phoneNumber.setText(phone);

    }

    /**
     * Chooses the action by the clicked view's id, so only the two buttons registered in
     * initListener lead anywhere.
     */
    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.change_Phone_Btn:
                Intent intent = new Intent(ChangePhone.this, ValidatePassword.class);
                // getText() returns a CharSequence, so the extra is stored through the
                // CharSequence overload of putExtra.
                intent.putExtra("nowPhone", phoneNumber.getText());
                startActivity(intent);
                break;
            case R.id.back_Security:
                finish();
                break;
            default:
                break;
        }
    }
}
