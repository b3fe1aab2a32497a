/*
 * Runs the privacy-settings screen, with a voice-broadcast switch and an anti-disturb time row,
 * each found by the shared itemName, versionText and switch1 ids inside its row.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;

/**
 * 隐私设置
 */

public class SettingPrivacyActivity extends FrameActivity {

    private TextView title;
    private TextView voiceBroadcast;
    private View antiDisturbTime;
    private TextView antiDisturbTimeText;
    private TextView antiDisturbTimeContent;
    private Switch mSwitch;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_privacy;
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title).findViewById(R.id.base_title);
        voiceBroadcast = (TextView) findViewById(R.id.voiceBroadcast).findViewById(R.id.itemName);
        // The row itself is kept so its clicks go through the activity listener to processClick.
        antiDisturbTime= findViewById(R.id.antiDisturbTime);
        antiDisturbTimeText = (TextView) findViewById(R.id.antiDisturbTime).findViewById(R.id.itemName);
        antiDisturbTimeContent = (TextView) findViewById(R.id.antiDisturbTime).findViewById(R.id.versionText);
        mSwitch = (Switch) findViewById(R.id.voiceBroadcast).findViewById(R.id.switch1);
    }

    @Override
    protected void initListener() {
        antiDisturbTime.setOnClickListener(this);
        // Turned on before the listener is set, so this initial state triggers no callback.
        mSwitch.setChecked(true);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }

        });
    }

    @Override
    protected void initData() {
        title.setText("隐私设置");
        voiceBroadcast.setText("聊天语音播报");
        antiDisturbTimeText.setText("防打扰时段");
        // The versionText slot, hidden unless shown here, displays a fixed time range.
        antiDisturbTimeContent.setVisibility(View.VISIBLE);
        antiDisturbTimeContent.setText("18:00-08:00");
    }

    @Override
    protected void processClick(View v) {
         switch (v.getId()){

         }
    }
}
