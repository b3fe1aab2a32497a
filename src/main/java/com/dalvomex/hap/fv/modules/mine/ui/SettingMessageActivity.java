/*
 * Runs the message-settings screen: four rows, each with a label and a switch found through the
 * shared itemName and switch1 ids inside its row. initListener turns every switch on before
 * attaching one shared listener, and tags each switch with a string that onCheckedChanged uses to
 * tell them apart.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.FrameActivity;

/**
 * 消息设置
 */

public class SettingMessageActivity extends FrameActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView title;
    private TextView receiveMessage;
    private TextView voice;
    private TextView shake;
    private TextView remind;
    private Switch receiveMessageSwitch;
    private Switch voiceSwitch;
    private Switch shakeSwitch;
    private Switch remindSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_message;
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title).findViewById(R.id.base_title);
        receiveMessage = (TextView) findViewById(R.id.receiveMessage).findViewById(R.id.itemName);
        voice = (TextView) findViewById(R.id.voice).findViewById(R.id.itemName);
        shake = (TextView) findViewById(R.id.shake).findViewById(R.id.itemName);
        remind = (TextView) findViewById(R.id.remind).findViewById(R.id.itemName);
        // Each switch is looked up inside its own row, because all four rows reuse the switch1 id.
        receiveMessageSwitch = (Switch) findViewById(R.id.receiveMessage).findViewById(R.id.switch1);
        voiceSwitch = (Switch) findViewById(R.id.voice).findViewById(R.id.switch1);
        shakeSwitch = (Switch) findViewById(R.id.shake).findViewById(R.id.switch1);
        remindSwitch = (Switch) findViewById(R.id.remind).findViewById(R.id.switch1);
    }

    @Override
    protected void initListener() {
        // Checked before any listener is attached, so these calls fire no change events.
        receiveMessageSwitch.setChecked(true);
        voiceSwitch.setChecked(true);
        shakeSwitch.setChecked(true);
        remindSwitch.setChecked(true);
        receiveMessageSwitch.setOnCheckedChangeListener(this);
        // These tags are the keys onCheckedChanged switches on; a button bound to this listener
        // without a tag would make getTag().toString() throw.
        receiveMessageSwitch.setTag("receiveMessageSwitch");
        voiceSwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setTag("voiceSwitch");
        shakeSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setTag("shakeSwitch");
        remindSwitch.setOnCheckedChangeListener(this);
        remindSwitch.setTag("remindSwitch");
    }

    @Override
    protected void initData() {
        title.setText("消息设置");
        receiveMessage.setText("接受消息");
        voice.setText("声音");
        shake.setText("震动");
        remind.setText("每日一练提醒");
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getTag().toString()){
            case  "receiveMessageSwitch":
                break;
            case  "voiceSwitch":
                break;
            case  "shakeSwitch":
                break;
            case  "remindSwitch":
                break;
        }
    }
}
