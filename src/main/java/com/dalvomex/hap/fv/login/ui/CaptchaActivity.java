/*
 * Drives SMS verification of one phone number: building the screen asks the passport service to
 * text a code, and the next button sends the four typed digits to verifySms, which forwards to a
 * registration, activation, login or new-password screen. Each sendSMS reply stores smsStoken, and
 * the picture-captcha URL, the picture-captcha resend and verifySms all reuse it. A successful
 * send starts SendCodeService. TimeEvent messages received over EventBus then grey out the resend
 * label until the count drops to zero, when the service is stopped. TextWatchers pass text and
 * focus between the four one-character boxes.
 */
package com.dalvomex.hap.fv.login.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityCollector;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.login.business.SmsCaptcha;
import com.dalvomex.hap.fv.login.service.SendCodeService;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.TimeEvent;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.dalvomex.hap.plugin.android.uikit.PictureDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 验证码获取 activity
 */
public class CaptchaActivity extends FrameActivity {

    /**
     * Four one-character boxes. The watchers in listenCaptchaEditText move text and focus between
     * them, and processClick joins them in the order 1 to 4.
     */
    private EditText captchaET1, captchaET2, captchaET3, captchaET4;
    private Button nextBtn;
    private String phoneNumber;
    private Intent intent;
    /**
     * Last count received from a TimeEvent. It starts at -1, so unless an event has already
     * arrived, initView sends the first SMS request. Positive values keep the resend label locked.
     */
    private int time = -1;
    private boolean clickSend = false;
    /**
     * Token from the most recent sendSMS reply, stored even when that reply reports failure. The
     * picture-captcha URL, the captcha resend request and verifySms all need it, so a verification
     * made before any reply passes null.
     */
    private String smsStoken;
    /**
     * Loading dialog of the latest verifySms call, kept so that onStop can close it. It is
     * assigned nowhere else.
     */
    private Dialog dialog;
    private String captchaUrl;
    /**
     * Read from the "entryNum" extra, default 1. Only the fallback phone state depends on it: with
     * 1, an already activated number gets a login prompt; with any other value it goes to
     * NewPasswordActivity.
     */
    private int entryNum;
    /**
     * Resend label. Its click listener is swapped between the plain resend from sendCodeClick and
     * the picture-captcha resend set in needCaptureCode.
     */
    private TextView sendCode;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    protected void initView() {
        // Paired with removeActivity and the EventBus unregister in onDestroy. Registering before
        // the first request lets onEvent receive TimeEvent updates from the start.
        ActivityCollector.addActivity(this);
        EventBus.getDefault().register(this);
        TextView title = (TextView) findViewById(R.id.base_title);
        title.setText("输入验证码");
        captchaET1 = (EditText) findViewById(R.id.captchaET1);
        captchaET2 = (EditText) findViewById(R.id.captchaET2);
        captchaET3 = (EditText) findViewById(R.id.captchaET3);
        captchaET4 = (EditText) findViewById(R.id.captchaET4);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        sendCode = (TextView) findViewById(R.id.sendCode);
        listenCaptchaEditText();
        phoneNumber = getIntent().getStringExtra("phone");
        // time is still -1 on a fresh screen, so the code is requested as soon as the view is
        // built.
        if (time < 0) {
            getCaptchaSMS(phoneNumber);
        }
        // Gives the resend label its plain resend action. A picture-captcha answer later replaces
        // it, and failure replies that need no captcha reinstall it.
        sendCodeClick();
        // Read after the request is started, but it is only used in verifySms, which runs later
        // from the next button.
        entryNum = getIntent().getIntExtra("entryNum", 1);
    }

    @Override
    protected void initListener() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // Joins the boxes in order: "5", "7", "3", "2" gives "5732". An empty box simply
                // shortens the string, and the length is not checked here.
                String captcha = captchaET1.getText().toString() + captchaET2.getText().toString() +
                        captchaET3.getText().toString() + captchaET4.getText().toString();
                verifySms(captcha);
        }
    }

    /*
     * 获取第二秒事件通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeEvent msg) {
        // Example: time 45 locks the label, greys it and shows the nextSend text followed by
        // "(45)". At 0 or below the label is unlocked and turned orange again, and SendCodeService
        // is stopped.
        time = msg.getTime();
        if (time > 0) {
            sendCode.setTextColor(Color.parseColor("#888888"));
            sendCode.setClickable(false);
            sendCode.setText(getResources().getString(R.string.nextSend) + "(" + time + ")");
        } else {
            sendCode.setText(getResources().getString(R.string.nextSend));
            sendCode.setClickable(true);
            sendCode.setTextColor(Color.parseColor("#FF9C00"));
            stopService(new Intent(this, SendCodeService.class));
        }
    }

    /*
    *获取短信
     */
    private void getCaptchaSMS(final String phone) {
        // The first request sends an empty picture captcha and an empty smsStoken. The reply
        // decides the path: success starts the countdown, needCaptcha opens the picture captcha,
        // and any other reply shows its error and reinstalls the resend listener.
        final LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("正在获取...");
        builder.show();
        LoginInterface loginInterface = NetKit.getInstance()
                .createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        LoginInterface.SendSMSBody bodyClass = new LoginInterface.SendSMSBody();
        bodyClass.phoneNumber = phone;
        bodyClass.captcha = "";
        bodyClass.smsStoken = "";
        try {
            // Exceptions thrown while submitting are only printed, so the loading dialog shows no
            // error for them.
            NetKit.getInstance().action(loginInterface.sendSMS(bodyClass), new NetKitCallBack<SmsCaptcha>() {

                @Override
                public void success(SmsCaptcha data) {
                    if (data != null) {
                        // Saved before the success check, so the token of a needCaptcha reply is
                        // ready when needCaptureCode builds the picture URL.
                        smsStoken = data.getSmsStoken();
                        if (data.getSuccess()) {
                            // The start intent is kept in a field. onEvent stops the service with
                            // a new intent for the same class, which matches the same service.
                            intent = new Intent(CaptchaActivity.this, SendCodeService.class);
                            startService(intent);
                            builder.showSuccess("发送验证码成功");
                            setPhoneET();
                        } else if (!data.getSuccess() && data.getNeedCaptcha()) {
                            needCaptureCode(builder, phone);
                        }else {
                            builder.showError(data.getErrorMsg());
                            sendCodeClick();
                        }
                    } else {
                        // A null reply shows an error but does not reinstall the resend listener,
                        // so the label keeps whatever listener it had.
                        builder.showError("获取验证码失败");
                    }
                }

                @Override
                public void warning(SmsCaptcha data, Integer status, @NonNull String message, String messageLevel) {
                    Log.i("tag", message);
                    builder.showError(message);
                }

                @Override
                public void error(Throwable t) {
                    Log.i("tag", "" + t.getMessage());
                    builder.showError(t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    * 需要验证码时
     */
    private void needCaptureCode(final LoadingDialog.Builder builder, final String phone) {
        // The loading dialog is closed before the picture dialog opens. The session (st, tid) is
        // added when login info exists; before login the picture is asked for by smsStoken alone.
        builder.dismiss();

        LoginInfo mLoginInfo = AppData.getInstance().getLoginInfo();
        // Example: with smsStoken "abc" and login info holding st "s1" and tenant id 7, the URL
        // ends in getCaptcha.jpg?smsStoken=abc&st=s1&tid=7.
        captchaUrl = FlavorConfig.getPassportUrl() + "m/passport/register/getCaptcha.jpg?" +
                "smsStoken=" + smsStoken;
        if (mLoginInfo != null) {
            Long tid = mLoginInfo.getTenantVO().getTenantid();
            String st = mLoginInfo.getSt();
            captchaUrl += "&st=" + st +
                    "&tid=" + tid;
        }
        final PictureDialog.Builder picBuild = new PictureDialog.Builder(this);
        picBuild.setContent(captchaUrl);
        // Not cancelable, so it closes only through its two buttons.
        picBuild.setCancelable(false);
        // Confirming sends nothing by itself. It prepares a PictureDialog listener, and the typed
        // picture text is sent only when the user next taps the resend label.
        picBuild.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picBuild.dismiss();
                PictureDialog pictureDialog = new PictureDialog();
                pictureDialog.setListener(new PictureDialog.onListener() {

                    @Override
                    public void OnListener(final String textPic) {

                        // Replaces the plain resend action. From now on each tap resends with this
                        // picture text and the current smsStoken, until sendCodeClick or another
                        // answer replaces the listener.
                        sendCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LoginInterface loginInterface = NetKit.getInstance().
                                        createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
                                LoginInterface.SendSMSBody bodyClass = new LoginInterface.SendSMSBody();
                                bodyClass.phoneNumber = phone;
                                bodyClass.captcha = textPic;
                                bodyClass.smsStoken = smsStoken;
                                // Unlike the first request, this call has no try/catch, and its
                                // warning and error handlers only log, so the user sees no message
                                // for them.
                                NetKit.getInstance().action(loginInterface.sendSMS(bodyClass), new NetKitCallBack<SmsCaptcha>() {
                                    @Override
                                    public void success(SmsCaptcha data) {
                                        if (data.getSuccess()) {
                                            // builder is the loading dialog from getCaptchaSMS,
                                            // which was dismissed before the picture dialog
                                            // opened. Its success and error messages are shown
                                            // through it again.
                                            builder.showSuccess("获取成功");
                                            CaptchaActivity.this.intent = new Intent(CaptchaActivity.this, SendCodeService.class);
                                            CaptchaActivity.this.startService(intent);
                                            setPhoneET();
                                        } else {
                                            //获取验证码失败
                                            builder.showError(data.getErrorMsg());
                                            // After a 2000 ms pause the flow restarts from the
                                            // first request, with an empty captcha and token. That
                                            // yields a new smsStoken and, if the service still
                                            // asks for one, a new picture.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getCaptchaSMS(phoneNumber);
                                                    clickSend = true;
                                                }
                                            }, 2000);
                                        }
                                    }

                                    @Override
                                    public void warning(SmsCaptcha data, Integer status, @NonNull String message, String messageLevel) {
                                        Log.i("tag", message);
                                    }

                                    @Override
                                    public void error(Throwable t) {
                                        Log.i("tag", "" + t.getMessage());
                                    }
                                });
                            }
                        });
                    }
                });
            }

        }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog, and the resend label keeps its current
                // listener.
                picBuild.dismiss();
            }
        }).show();
    }

    /*
    *重发验证码
     */
    private void sendCodeClick() {
        // Each tap makes a full first request with an empty captcha and token. onEvent makes the
        // label unclickable while the count is positive.
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptchaSMS(phoneNumber);
                clickSend = true;
            }
        });
    }

    /*
    *认证短信
     */
    private void verifySms(String sms) {
        final LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage("正在验证...");
        // Kept in the field so that onStop can dismiss it if the screen stops while verifying.
        dialog = builder.show();
        LoginInterface loginInterface = NetKit.getInstance().
                createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        // The arguments are the typed code, the token from the last sendSMS reply and the phone
        // from the intent. On success, data is a token that is passed on as "regStoken".
        NetKit.getInstance().action(loginInterface.verifySms(sms, smsStoken, phoneNumber), new NetKitCallBack<String>() {
            @Override
            public void success(String data) {
                if (entryNum == 1) { //entryNum 1: 注册  其他： 忘记密码
                    builder.showSuccess("验证成功");
                    // "isExistPhoneNumber" defaults to 2. A value of 0 goes to
                    // RegistCompleteActivity, 1 goes to ActiveCompleteActivity, and any other
                    // value gets the already-activated alert below.
                    int phoneState = getIntent().getIntExtra("isExistPhoneNumber", 2);
                    if (phoneState == 0) {
                        registerPhone(data);
                    } else if (phoneState == 1) {
                        activatePhone(data);
                    } else {
                        // This local builder shadows the loading-dialog builder for the rest of
                        // the branch. The screen is not finished here; the login screen opens only
                        // when the alert is confirmed, with extra "message" set to 10.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CaptchaActivity.this)
                                .setMessage("您的手机号已激活，请登录!")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent jump_login = new Intent(CaptchaActivity.this, LoginActivity.class);
                                        jump_login.putExtra("message", 10);
                                        startActivity(jump_login);
                                    }
                                });
                        builder.show();
                    }
                } else {
                    builder.showSuccess("验证成功");
                    // Same 0 and 1 handling as the registration branch. Only the fallback differs:
                    // it opens NewPasswordActivity with the token and phone and finishes.
                    int phoneState = getIntent().getIntExtra("isExistPhoneNumber",2);
                    if (phoneState == 0) {
                        registerPhone(data);
                    } else if(phoneState == 1){
                        activatePhone(data);
                    } else {
                        Intent intent = new Intent(CaptchaActivity.this, NewPasswordActivity.class);
                        intent.putExtra("regStoken", data);
                        intent.putExtra("phone", phoneNumber);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            // Both helpers pass the token and phone on and finish this screen, so going back from
            // the next screen skips it.
            private void registerPhone(String data) {
                Intent intent = new Intent(CaptchaActivity.this, RegistCompleteActivity.class);
                intent.putExtra("regStoken", data);
                intent.putExtra("phone", phoneNumber);
                startActivity(intent);
                finish();
            }

            private void activatePhone(String data) {
                Intent intent = new Intent(CaptchaActivity.this, ActiveCompleteActivity.class);
                intent.putExtra("regStoken", data);
                intent.putExtra("phone", phoneNumber);
                startActivity(intent);
                finish();
            }

            @Override
            public void warning(String data, Integer status, @NonNull String message, String messageLevel) {
                Log.i("tag", message);
                builder.showError(message);
            }

            @Override
            public void error(Throwable t) {
                Log.i("tag", "" + t.getMessage());
                builder.showError(t.getMessage());
            }
        });
    }

    /*
    *设置验证码发送手机号
     */
    private void setPhoneET() {
        String phoneStr = "验证码已发送到：" + phoneNumber;
        TextView phoneET = (TextView) findViewById(R.id.phoneTV);
        phoneET.setText(phoneStr);
    }

    /*
    *验证码输入监听
     */
    private void listenCaptchaEditText() {
        captchaET1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs when a box gets a second character. Typing 7 after 5 gives "57": box 1
                // keeps "5" and "7" moves to box 2. The setText("5") call re-enters this watcher
                // with length 1, so the recursion stops. A pasted "5732" cascades: box 2 gets
                // "732", its own watcher keeps "7" and passes "32" on, which ends with one digit
                // per box.
                if (charSequence.toString().length() > 1) {
                    captchaET1.setText(charSequence.toString().substring(0, 1));
                    captchaET2.setEnabled(true);
                    captchaET2.setFocusable(true);
                    captchaET2.setFocusableInTouchMode(true);
                    captchaET2.requestFocus();
                    // The box being left is disabled, so further typing lands in the newly focused
                    // box.
                    captchaET1.setEnabled(false);
                    captchaET2.setText(charSequence.toString().substring(1));
                    // Index 1 is valid because the next box's watcher has already cut its text to
                    // one character during the setText call.
                    captchaET2.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        captchaET2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 1) {
                    captchaET2.setText(charSequence.toString().substring(0, 1));
                    captchaET3.setEnabled(true);
                    captchaET3.setFocusable(true);
                    captchaET3.setFocusableInTouchMode(true);
                    captchaET3.requestFocus();
                    captchaET2.setEnabled(false);
                    captchaET3.setText(charSequence.toString().substring(1));
                    captchaET3.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A backspace that empties box 2 steps back. Box 1 regains focus with the cursor
                // after its remaining character, so another backspace deletes that character.
                if (editable.toString().isEmpty()) {
                    captchaET1.setEnabled(true);
                    captchaET1.setFocusable(true);
                    captchaET1.setFocusableInTouchMode(true);
                    captchaET1.requestFocus();
                    captchaET2.setEnabled(false);
                    captchaET1.setSelection(1);
                }
            }
        });
        captchaET3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 1) {
                    captchaET3.setText(charSequence.toString().substring(0, 1));
                    captchaET4.setEnabled(true);
                    captchaET4.setFocusable(true);
                    captchaET4.setFocusableInTouchMode(true);
                    captchaET4.requestFocus();
                    captchaET3.setEnabled(false);
                    captchaET4.setText(charSequence.toString().substring(1));
                    captchaET4.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same step back, from box 3 to box 2.
                if (editable.toString().isEmpty()) {
                    captchaET2.setEnabled(true);
                    captchaET2.setFocusable(true);
                    captchaET2.setFocusableInTouchMode(true);
                    captchaET2.requestFocus();
                    captchaET3.setEnabled(false);
                    captchaET2.setSelection(1);
                }
            }
        });
        captchaET4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last box has no next box, so extra characters are dropped: "21" becomes "2".
                if (charSequence.toString().length() > 1) {
                    captchaET4.setText(charSequence.toString().substring(0, 1));
                    captchaET4.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only box 4 drives the next button: emptying it disables the button, and any
                // character in it enables the button.
                if (editable.toString().isEmpty()) {
                    captchaET3.setEnabled(true);
                    captchaET3.setFocusable(true);
                    captchaET3.setFocusableInTouchMode(true);
                    captchaET3.requestFocus();
                    captchaET4.setEnabled(false);
                    captchaET3.setSelection(1);
                    Button nextBtn = (Button) findViewById(R.id.nextBtn);
                    nextBtn.setEnabled(false);
                } else {
                    Button nextBtn = (Button) findViewById(R.id.nextBtn);
                    nextBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Closes the verification dialog if it is open when the screen stops. dialog is
            // assigned only in verifySms, and any exception here is just printed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in initView, so no TimeEvent reaches this
        // screen after it is destroyed.
        EventBus.getDefault().unregister(this);
        ActivityCollector.removeActivity(this);
    }
}
