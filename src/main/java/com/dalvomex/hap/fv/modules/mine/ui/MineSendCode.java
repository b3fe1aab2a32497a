/*
 * Runs the screen where the user receives an SMS code for the new phone number given in the
 * "newPhone" intent extra, types it into four one-character boxes and submits it to change the
 * account phone. initView requests the SMS through getCaptchaSMS. If the server asks for a picture
 * captcha, graphicsValidation shows the image and resends the request with the typed text. A
 * successful send stores the server interval in number and starts downTime, whose background
 * thread lowers number once a second and posts to handler until the re-request link appears.
 * nextBtn joins the four boxes and sends them, with smsStoken, through verifySms, which opens
 * PhoneModificationOk on success.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.SmsCaptcha;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePhone;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.dalvomex.hap.plugin.android.uikit.PictureDialog;

/*发送验证码*/
public class MineSendCode extends FrameActivity {
    /**
     * Created in a field initializer of the activity, so it handles messages on the main thread,
     * where the views may be touched. Each message from the downTime thread rewrites the countdown
     * label with the current number (the message code 1000 is not read). When number reaches 0, it
     * hides the label and shows the "again" link.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, with number at 60 the label reads "重新获取验证码60".
            countdown.setText("重新获取验证码" + number);
            if (number <= 0) {
                countdown.setVisibility(View.GONE);
                again.setVisibility(View.VISIBLE);
                again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This click calls downTime while number is still 0, so its thread exits
                        // at once and the label stays at 0. The real countdown starts from
                        // setPhoneET once the new request succeeds, or setPhone brings the link
                        // back on failure.
                        downTime();
                        newPhone = getIntent().getStringExtra("newPhone");
                        getCaptchaSMS(newPhone);
                    }
                });
            }
        }
    };
    private EditText captchaET1, captchaET2, captchaET3, captchaET4;
    private TextView countdown;//倒计时
    private TextView again;//重新获取
    private Button nextBtn;
    /**
     * Seconds left before a new code may be requested. It comes from the server interval in the
     * send callbacks, is decremented by the downTime thread and is read on the main thread by
     * handler.
     */
    private int number;//获取验证码时间间隔
    /**
     * Token returned by the first send request. It is reused in the picture-captcha URL, in the
     * resend body and in verifySms, so those steps depend on a send having answered first.
     */
    private String smsStoken;//手机验证码凭证
    private String newPhone;//发送验证码手机号
    /**
     * Loading dialog of the most recent getCaptchaSMS call. The picture-captcha callbacks also
     * report their results through it.
     */
    private LoadingDialog.Builder builder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_captchar_note;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("输入验证码");
        // Shown while the request is pending; setPhoneET or setPhone later replaces it with a
        // success or failure text.
        String phonenum = "正在发送：" + getIntent().getStringExtra("newPhone");
        ((TextView) findViewById(R.id.MinephoneTV)).setText(phonenum);
        captchaET1 = findViewById(R.id.MinecaptchaET1);
        captchaET2 = findViewById(R.id.MinecaptchaET2);
        captchaET3 = findViewById(R.id.MinecaptchaET3);
        captchaET4 = findViewById(R.id.MinecaptchaET4);
        countdown = findViewById(R.id.countdown);
        nextBtn = findViewById(R.id.MinenextBtn);
        again = findViewById(R.id.again);
        listenCaptchaEditText();
        newPhone = getIntent().getStringExtra("newPhone");
        // The SMS is requested as part of view setup, so each creation of this activity sends one
        // request.
        getCaptchaSMS(newPhone);

    }

    /**
     * 倒计时
     */
    public void downTime() {
        // Shows the starting value right away, because the thread's first message only arrives
        // after one second.
        countdown.setText("重新获取验证码" + number);
        countdown.setVisibility(View.VISIBLE);
        again.setVisibility(View.GONE);
        // Each pass sleeps one second, then decrements, then posts a message. Starting from 60,
        // that gives 60 messages, and the last one carries 0 and triggers the switch to the link.
        // If number is already 0 or less, the loop never runs and no message is posted.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (number > 0) {
                    try {
                        // The catch is inside the loop, so an interrupt does not end the
                        // countdown; that pass just skips its decrement and message.
                        sleep(1000);
                        number--;
                        handler.sendEmptyMessage(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void initListener() {
        // The "again" link gets its listener from handler or setPhone instead, and only once it is
        // shown.
        nextBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.MinenextBtn:
                // The watchers keep each box at one character or none, so a filled form gives a
                // four-character code; an empty box adds nothing.
                String captcha = captchaET1.getText().toString() + captchaET2.getText().toString() + captchaET3.getText().toString() + captchaET4.getText().toString();
                verifySms(captcha);
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     *
     * @param phone 手机号
     */
    private void getCaptchaSMS(final String phone) {
        // A new dialog replaces the field on each call, including calls from the "again" link.
        builder = new LoadingDialog.Builder(this).setMessage("正在获取...");
        builder.show();
        MineInterface.SendSMSBody body = new MineInterface.SendSMSBody();
        body.phoneNumber = phone;
        // The first request carries an empty captcha and token; the server can answer with a token
        // and a demand for a picture captcha.
        body.captcha = "";
        body.smsStoken = "";

        MineInterface anInterface = null;
        try {
            // If building the interface throws, anInterface stays null, no request is sent and no
            // callback below runs.
            anInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (anInterface != null) {
            NetKit.getInstance().action(anInterface.sendSMS(body), new NetKitCallBack<SmsCaptcha>() {
                @Override
                public void success(SmsCaptcha data) {
                    // The token and interval are stored before success is checked, so the captcha
                    // branch can put the token in the image URL.
                    smsStoken = data.getSmsStoken();
                    number = data.getInterval();
                    if (data.getSuccess()) {
                        builder.showSuccess("获取成功");
                        setPhoneET();
                    } else if (data.getNeedCaptcha()) {
                        // Server wants a picture captcha before sending the SMS;
                        // graphicsValidation takes over the rest of the flow.
                        graphicsValidation(phone);
                    } else {
                        builder.showError(data.getErrorMsg());
                        setPhone();
                    }
                }

                @Override
                public void error(Throwable t) {
                    // Network failure and server warnings both end in setPhone, which shows the
                    // failure text and the re-request link.
                    builder.showError("获取验证码失败！");
                    setPhone();
                }

                @Override
                public void warning(SmsCaptcha data, Integer status, @NonNull String message, String messageLevel) {
                    builder.showError(message);
                    setPhone();
                }
            });
        }
    }

    /**
     * 短信图形验证
     */
    private void graphicsValidation(final String phone) {
        // Closes the loading dialog first so that the picture dialog is not shown beneath it.
        builder.dismiss();
        LoginInfo info = AppData.getInstance().getLoginInfo();
        Long tenantid = info.getTenantVO().getTenantid();
        String st = info.getSt();
        String uri = null;
        try {
            // Image URL is built from the service base URL, the SMS token, the session token st
            // and the tenant id taken from the stored login info. If getUrl throws, uri stays null
            // and is still passed to the dialog.
            uri = AppData.getInstance().getUrl("sy_m") + "m/sy_m/personal/getCaptcha.jpg?smsStoken=" + smsStoken + "&st=" + st + "&tid=" + tenantid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PictureDialog.Builder picBuild = new PictureDialog.Builder(this);
        picBuild.setContent(uri);
        // Not cancelable, so the user must choose confirm or cancel.
        picBuild.setCancelable(false);
        picBuild.setPositiveButton("确定", new View.OnClickListener() {//确认
            @Override
            public void onClick(View view) {
                picBuild.dismiss();
                // The listener set on this PictureDialog supplies textPic, which is sent as the
                // captcha in a second send request.
                PictureDialog pictureDialog = new PictureDialog();
                pictureDialog.setListener(new PictureDialog.onListener() {
                    @Override
                    public void OnListener(String textPic) {
                        MineInterface captchaInterface = null;
                        try {
                            captchaInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MineInterface.SendSMSBody captchaBody = new MineInterface.SendSMSBody();
                        // 服务平台请求参数使用对象接收
                        captchaBody.phoneNumber = phone;
                        captchaBody.captcha = textPic;
                        // The token from the first response goes with the typed picture text, so
                        // the server can match it to the image it served.
                        captchaBody.smsStoken = smsStoken;
                        if (captchaInterface != null) {
                            NetKit.getInstance().action(captchaInterface.sendSMS(captchaBody), new NetKitCallBack<SmsCaptcha>() {
                                @Override
                                public void success(SmsCaptcha data) {
                                    if (data.getSuccess()) {
                                        builder.showSuccess("获取成功");
                                        // On success the new interval replaces the one stored from
                                        // the first response before setPhoneET starts the
                                        // countdown.
                                        number = data.getInterval();
                                        setPhoneET();
                                    } else {
                                        builder.showError(data.getErrorMsg());
                                        // Every failure path sets number to 0, so a countdown loop
                                        // still running would stop at its next check, and the
                                        // "again" link starts no countdown until a new interval
                                        // arrives.
                                        number = 0;
                                        setPhone();
                                    }
                                }

                                @Override
                                public void error(Throwable t) {
                                    builder.showError("获取验证码失败！");
                                    number = 0;
                                    setPhone();
                                }

                                @Override
                                public void warning(SmsCaptcha data, Integer status, @NonNull String message, String messageLevel) {
                                    builder.showError(message);
                                    number = 0;
                                    setPhone();
                                }
                            });
                        }
                    }
                });

            }
        }).setNegativeButton("取消", new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                picBuild.dismiss();
                // Cancel ends the screen without sending an SMS and returns to the previous
                // screen.
                finish();
            }
        }).show();

    }

    //请求成功显示手机号
    private void setPhoneET() {
        String phonenum = "验证码已发送到：" + newPhone;
        ((TextView) findViewById(R.id.MinephoneTV)).setText(phonenum);
        // Starts the countdown from the interval the success callback has just stored.
        downTime();
    }

    //请求失败显示手机号
    private void setPhone() {
        String phonenum = "验证码发送失败";
        ((TextView) findViewById(R.id.MinephoneTV)).setText(phonenum);
        countdown.setVisibility(View.GONE);
        again.setVisibility(View.VISIBLE);
        // Same handling as the link wired in handler: restart the countdown display, re-read the
        // number and request again.
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downTime();
                newPhone = getIntent().getStringExtra("newPhone");
                getCaptchaSMS(newPhone);
            }
        });
    }

    /**
     * 监听短信验证码EditText输入
     */
    private void listenCaptchaEditText() {
        // The four watchers chain the boxes. When a box gets more than one character, it keeps the
        // first, pushes the rest into the next box, moves focus forward and disables itself. When
        // a box is emptied, focus moves back to the previous box and the emptied box is disabled.
        captchaET1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    // Setting one character fires this watcher again with length 1, which falls
                    // through without recursing.
                    captchaET1.setText(s.toString().substring(0, 1));
                    captchaET2.setEnabled(true);
                    captchaET2.setFocusable(true);
                    captchaET2.setFocusableInTouchMode(true);
                    captchaET2.requestFocus();
                    captchaET1.setEnabled(false);
                    // Handing on the remainder cascades through the boxes. Pasting "3789" here
                    // gives box1 "3" and box2 "789"; box2's watcher then keeps "7" and passes "89"
                    // on, and box3 keeps "8" and passes "9" to box4.
                    captchaET2.setText(s.toString().substring(1));
                    // The remainder is at least one character because the string had more than
                    // one, so position 1 is valid.
                    captchaET2.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        captchaET2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    captchaET2.setText(s.toString().substring(0, 1));
                    captchaET3.setEnabled(true);
                    captchaET3.setFocusable(true);
                    captchaET3.setFocusableInTouchMode(true);
                    captchaET3.requestFocus();
                    captchaET2.setEnabled(false);
                    captchaET3.setText(s.toString().substring(1));
                    captchaET3.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting box2's character sends focus back to box1 and places the cursor after
                // its character, so the next delete clears box1.
                if (s.toString().isEmpty()) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    captchaET3.setText(s.toString().substring(0, 1));
                    captchaET4.setEnabled(true);
                    captchaET4.setFocusable(true);
                    captchaET4.setFocusableInTouchMode(true);
                    captchaET4.requestFocus();
                    captchaET3.setEnabled(false);
                    captchaET4.setText(s.toString().substring(1));
                    captchaET4.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    // The last box has no box after it; extra characters are just cut off.
                    captchaET4.setText(s.toString().substring(0, 1));
                    captchaET4.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nextBtn is switched on here whenever box4 holds a character and off when box4 is
                // emptied, which ties submission to the last box being filled.
                if (s.toString().isEmpty()) {
                    captchaET3.setEnabled(true);
                    captchaET3.setFocusable(true);
                    captchaET3.setFocusableInTouchMode(true);
                    captchaET3.requestFocus();
                    captchaET4.setEnabled(false);
                    captchaET3.setSelection(1);
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                }
            }
        });

    }

    /**
     * 校验短信验证码并修改手机号
     *
     * @param sms 验证码
     */
    private void verifySms(String sms) {
        // A local dialog that hides the field, so verifying does not disturb the SMS dialog.
        final LoadingDialog.Builder builder = new LoadingDialog.Builder(this).setMessage("正在验证...");
        builder.show();
        MineInterface anInterface = null;
        try {
            anInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), MineInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdatePhone updatePhone = new UpdatePhone();
        // The phone comes from the intent, the token from the earlier send and the code from the
        // boxes.
        updatePhone.phoneNumber = getIntent().getStringExtra("newPhone");
        updatePhone.smsStoken = smsStoken;
        updatePhone.sms = sms;
        if (anInterface != null) {
            NetKit.getInstance().action(anInterface.updatePhone(updatePhone), new NetKitCallBack<Object>() {
                @Override
                public void success(Object data) {
                    builder.dismiss();
                    // Passes the new number on to the result screen; this activity is not
                    // finished, so it stays below in the back stack.
                    Intent intent = new Intent(MineSendCode.this, PhoneModificationOk.class);
                    intent.putExtra("newPhone", getIntent().getStringExtra("newPhone"));
                    startActivity(intent);
                }

                @Override
                public void error(Throwable t) {
                    builder.showError("验证失败！");
                }

                @Override
                public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                    // A warning from the server is shown as a wrong-code alert. Its confirm
                    // handler does nothing more, and the boxes keep what was typed.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MineSendCode.this)
                            .setProgress(0)
                            .setTitle("您输入的验证码有误,请重新输入")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                    alertBuilder.show();
                    builder.dismiss();
                }
            });
        }
    }
}
