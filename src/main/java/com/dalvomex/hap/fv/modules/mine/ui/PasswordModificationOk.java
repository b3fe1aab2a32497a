/*
 * Shows the completion screen after a password change. It reuses the change-phone layout, hides
 * the current-phone label and replaces the icon and texts in initData. Both the finish button and
 * the back button open MineSecurityActivity with FLAG_ACTIVITY_CLEAR_TOP.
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
 * @description 修改成功后的页面
 */

public class PasswordModificationOk extends FrameActivity {
    private TextView presentPhone;
    private Button changePhoneBtn;
    private ImageView changeimage;
    private TextView changephonelater;
    private TextView changePhoneExplain;
    private ImageButton backSecurity;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_changephone;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("修改完成");
        presentPhone = (TextView) findViewById(R.id.presentPhone);
        // This screen has no phone number to show, so the label from the shared layout is hidden.
        presentPhone.setVisibility(View.GONE);
        changePhoneBtn = (Button) findViewById(R.id.change_Phone_Btn);
        changeimage = (ImageView) findViewById(R.id.changeimage);
        changephonelater = (TextView) findViewById(R.id.changephonelater);
        changePhoneExplain = (TextView) findViewById(R.id.changePhoneExplain);
        backSecurity = (ImageButton) findViewById(R.id.back_Security);
    }

    @Override
    protected void initListener() {
        changePhoneBtn.setOnClickListener(PasswordModificationOk.this);
        backSecurity.setOnClickListener(PasswordModificationOk.this);
    }

    @Override
    protected void initData() {
        changeimage.setImageResource(R.mipmap.ic_done);
        changephonelater.setText("密码已修改完成");
        // Limits the text to 13 ems wide, so the explanation wraps instead of stretching the view.
        changePhoneExplain.setMaxEms(13);
        changePhoneExplain.setText("请以后使用新密码登录");
        changePhoneBtn.setText("完成");
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.change_Phone_Btn:
                Intent intent = new Intent(PasswordModificationOk.this, MineSecurityActivity.class);
                // With CLEAR_TOP, if the security screen is already in the task, the activities
                // above it, this one included, are removed instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.back_Security:
                Intent inte = new Intent(PasswordModificationOk.this, MineSecurityActivity.class);
                // The back button takes the same route as the finish button, so both end on the
                // security screen.
                inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inte);
                break;
        }
    }
}
