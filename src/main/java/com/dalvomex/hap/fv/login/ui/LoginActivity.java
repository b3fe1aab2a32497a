/*
 * Runs the sign-in screen: it reads a user name, a password and, when the server asks for one, an
 * image captcha, and it enables the login button only when the needed fields are filled. A login
 * request goes through LoginBusiness while a loading dialog is shown. A successful result goes to
 * checkVersion, which either blocks on an upgrade dialog that downloads and installs a new
 * package, or calls loginSuccess to store credentials and history and then open MainActivity. A
 * dropdown under the history checkbox lists the five most recent accounts from AccountDao. The
 * visibility of the captcha row is shared state: it decides both whether the button may be enabled
 * and whether captcha values are sent with the login.
 */
package com.dalvomex.hap.fv.login.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityManager;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.common.business.AccountDao;
import com.dalvomex.hap.fv.login.adapter.OptionsAdapter;
import com.dalvomex.hap.fv.login.business.HistoryInfo;
import com.dalvomex.hap.fv.login.business.ImageCaptcha;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.main.ui.MainActivity;
import com.dalvomex.hap.fv.netkit.FlavorConfig;
import com.dalvomex.hap.fv.utils.FileUtil;
import com.dalvomex.hap.fv.utils.ImageUtil;
import com.dalvomex.hap.fv.utils.LogUtil;
import com.dalvomex.hap.fv.utils.SHAUtils;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.fv.utils.SysUtil;
import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;
import com.dalvomex.hap.plugin.android.uikit.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity whose layout, view lookup, listener setup and data setup are supplied through
 * FrameActivity hooks; initData attaches watchers to views that initView looks up, so initView
 * must have run first.
 */
public class LoginActivity extends FrameActivity {

    // 标识是否已经输入了用户名
    private boolean haveInputUserName = false;
    // 标识是否已经输入密码
    private boolean haveInputPassword = false;
    // 标识是否输入了验证码
    private boolean haveCaptcha = false;

    //获取图形验证码时返回的标识，登录提交验证码时用作参数
    private String captchaStoken;
    /**
     * View fields are assigned in initView and used by the listeners and callbacks below.
     */
    private TextView forgetPwdTV;
    private TextView registerTV;
    private EditText userET;
    private RelativeLayout pwdBottom;
    private EditText pwdET;
    private CheckBox lookPwdCB;
    private RelativeLayout captchaRL;
    private ImageView captchaIV;
    private EditText captchaET;
    private Button loginBtn;
    private ImageView fullImg;
    private Intent intent;
    private TextView mfullName;
    private TextView welcomeTV;
    private CheckBox tmpLoginCB;
    private CheckBox historyCB;
    /**
     * Created anew on each call to initPopupWindow; the history checkbox and the username touch
     * handler dismiss the latest instance.
     */
    private PopupWindow selectPopupWindow;
    private ListView listview;
    private OptionsAdapter optionsAdapter;
    private String userName;
    /**
     * Holds the sorted and truncated history after loadRecentHistory, at most five entries; its
     * size decides whether the password area is hidden when the dropdown opens.
     */
    private List<HistoryInfo> historyList;
    private AlertDialog.Builder alertBuilder;
    private Dialog dialog;
    private LoginInterface loginInterface;
    private AccountDao accountDao;
    private LoadingDialog.Builder builder;
    /**
     * The same list instance is handed to OptionsAdapter, so it is cleared and refilled in place
     * rather than replaced; onHistoryDeleted also reads its size.
     */
    ArrayList<HistoryInfo> datas = new ArrayList<HistoryInfo>();
    private int saveMode = 0; //默认是记住密码处理方式，-1是临时登录
    private int entry = 0;
    private String password;
    private UpdateDialog.Builder verDialog;
    /**
     * One transfer object serves both the download and its cancellation, so the tag it reports can
     * be matched later.
     */
    private FileTransfer fileTransfer = new FileTransfer();
    /**
     * Package size from the upgrade info, shown in the dialog title and used as the progress
     * divisor when the server sends no content length.
     */
    private long fileSize;
    /**
     * Set when a download starts and cleared in both download callbacks; it blocks a second
     * download and tells the cancel button whether a transfer is running.
     */
    private boolean isDownloading = false;
    /**
     * Transfer tag received through onTag, passed to fileTransfer.cancel to stop that download.
     */
    private String tag;
    /**
     * Intent extra read in initView; onKeyUp compares it with 10 when the back key is released.
     */
    private int message;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Defaults to -1 when the intent carries no extra, so back-key handling stays normal.
        message = getIntent().getIntExtra("message", -1);
        // 展示应用环境
        TextView flavorTV = (TextView) findViewById(R.id.flavorTV);
        // Label is the flavor name plus build kind, for example a flavor "x" in a debug build
        // shows "x-debug".
        if (FlavorConfig.isShowFlavor()) {
            flavorTV.setText(FlavorConfig.getFlavorName() + "-" + (LogUtil.APP_DBG ? "debug" : "release"));
        }
        historyCB = (CheckBox) findViewById(R.id.historyCB);
        userET = (EditText) findViewById(R.id.userET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        lookPwdCB = (CheckBox) findViewById(R.id.lookPwdCB);
        captchaRL = (RelativeLayout) findViewById(R.id.captchaRL);
        captchaET = (EditText) findViewById(R.id.captchaET);
        captchaIV = (ImageView) findViewById(R.id.captchaIV);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        tmpLoginCB = (CheckBox) findViewById(R.id.tmpLoginCB);
        forgetPwdTV = (TextView) findViewById(R.id.forgetPwdTV);
        registerTV = (TextView) findViewById(R.id.registerTV);
        pwdBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        welcomeTV = (TextView) findViewById(R.id.welcomeTV);
        mfullName = (TextView) findViewById(R.id.fullName);
        fullImg = (ImageView) findViewById(R.id.headShowIV);
        //设置状态栏
        setStatusBar();
        alertBuilder = new AlertDialog.Builder(this);
        accountDao = new AccountDao(this);
        // Builds using a private service hide registration; processClick branches on the same flag
        // for forgotten passwords.
        if (FlavorConfig.privateService()) {
            registerTV.setVisibility(View.GONE);
        } else {
            registerTV.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {
        // All clicks go to this activity and are dispatched by view id in processClick; ids with
        // no case there fall through to default and do nothing.
        captchaRL.setOnClickListener(this);
        captchaIV.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPwdTV.setOnClickListener(this);
        registerTV.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Permissions are requested first, then the text watchers and checkbox listeners that keep
        // the login button state are attached.
        checkPermission();
        getButtonStatus();
        historyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The soft keyboard is hidden before the dropdown opens, and the history is
                // reloaded each time the box is checked.
                if (isChecked) {
                    View v = getWindow().peekDecorView();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    initPopupWindow();
                    // With no history the password area stays visible because there is nothing to
                    // cover; otherwise it is hidden while the list is open.
                    if (historyList.size() == 0) {
                        pwdBottom.setVisibility(View.VISIBLE);
                    } else {
                        pwdBottom.setVisibility(View.GONE);
                        // A touch on the username field closes the list, restores the password
                        // area and unchecks the box, which re-enters the unchecked branch below.
                        userET.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        selectPopupWindow.dismiss();
                                        pwdBottom.setVisibility(View.VISIBLE);
                                        historyCB.setChecked(false);
                                        break;
                                }
                                // Returning false lets the EditText still process the touch, so it
                                // gains focus and places the cursor.
                                return false;
                            }
                        });
                    }
                } else {
                    // Unchecking always closes the popup and brings the password area back.
                    selectPopupWindow.dismiss();
                    pwdBottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.captchaIV:
                //刷新验证码
                getImageCaptcha();
                break;
            case R.id.loginBtn:
                // Both fields are read at click time and the login only starts when neither is
                // empty; the watchers normally keep the button disabled otherwise.
                userName = userET.getText().toString();
                password = pwdET.getText().toString();
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    login(userName, password);
                }

                SpfHelper.saveString(this, "test_selector", password);
                break;
            case R.id.forgetPwdTV:
                //忘记密码
                if (!FlavorConfig.privateService()) {
                    intent = new Intent(this, PhoneActivity.class);
                    intent.putExtra("entryNum", 0);
                    startActivity(intent);
                } else {
                    try {
                        android.app.AlertDialog.Builder aBuilder = new android.app.AlertDialog.Builder(LoginActivity.this);
                        android.app.AlertDialog.Builder builder = aBuilder.setMessage("请联系管理员修改密码")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        aBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                });
                        if (!(builder instanceof android.app.AlertDialog.Builder)) {
                            builder.show();
                        } else {
                            VdsAgent.showAlertDialogBuilder(builder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.registerTV:
                intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("entryNum", 1);
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Shows a loading dialog whose handle goes into dialog and builder, then starts the request;
     * the listener routes status 1 to checkVersion and every other outcome to an alert,
     * redisplaying the captcha when the server asks.
     */
    public void login(String userName, String password) {
        builder = new LoadingDialog.Builder(this);
        builder.setMessage("正在登录...");
        builder.showProgress(false);
        builder.setOpacity(0.15f);
        dialog = builder.show();
        LoginBusiness.LoginParam param = new LoginBusiness.LoginParam();
        param.setUserName(userName);
        param.setPassword(password);
        // Captcha token and text are only sent while the row is visible; the row is shown by a
        // previous refusal and hidden again whenever the username changes.
        if (captchaRL.getVisibility() == View.VISIBLE) {
            param.setCaptchaStoken(captchaStoken);
            param.setCaptcha(captchaET.getText().toString());
        }
        LoginBusiness loginBusiness = new LoginBusiness();
        loginBusiness.login(userName, this, param, new LoginBusiness.LoginListener() {
            @Override
            public void loginStart() {

            }

            @Override
            public void loginSuccess(LoginInfo data) {
                if (data != null) {
                    // Any status other than 1 closes the loading dialog and shows the server's
                    // error text in the shared alert.
                    if (data.getStatus() == 1) {//登录成功
                        checkVersion(data);
                        data.getOrgVO().getOrgid();
                    } else {//错误展示提示框
                        dialog.dismiss();
                        alertBuilder.setMessage(data.getErrorMsg());
                        AlertDialog.Builder dialogBuilder = alertBuilder.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                        // Clearing the captcha text fires its watcher while the row may still be
                        // hidden, which can enable the button; the row is then shown and the
                        // button explicitly disabled until a new captcha is typed, and a fresh
                        // image is requested.
                        if (data.isShowCaptcha()) {
                            captchaET.setText("");//清空输入的验证码
                            captchaRL.setVisibility(View.VISIBLE);
                            loginBtn.setEnabled(false);
                            getImageCaptcha();
                        } else {
                            captchaRL.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void loginFailed(LoginInfo loginInfo, Integer status, @NonNull String message, String messageLevel) {
                try {
                    dialog.dismiss();
                    alertBuilder.setMessage(message);
                    AlertDialog.Builder dialogBuilder = alertBuilder.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                    if (loginInfo != null && loginInfo.isShowCaptcha()) {
                        captchaET.setText("");
                        captchaRL.setVisibility(View.VISIBLE);
                        loginBtn.setEnabled(false);
                        getImageCaptcha();
                    } else {
                        captchaRL.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void loginError(Throwable t) {
                try {
                    dialog.dismiss();
                    alertBuilder.setMessage("登录失败");
                    AlertDialog.Builder dialogBuilder = alertBuilder.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the loading dialog as successful, stores or clears credentials by saveMode, records
     * the account in history, then hands over to MainActivity after a delay.
     */
    private void loginSuccess(LoginInfo data) {
        if (!isFinishing()) {
            builder.showSuccess("登录成功");
        }
        // 是否保存用户名，密码
        if (saveMode == 0) {
            // Only the SHA-256 digest of the password is stored, never the typed text; saveMode -1
            // from the temporary-login box blanks both entries instead.
            SpfHelper.saveString(this, "phone", userET.getText().toString());
            SpfHelper.saveString(this, "password", SHAUtils.sha256Encrypt(pwdET.getText().toString()));
        } else if (saveMode == -1) {
            SpfHelper.saveString(this, "phone", "");
            SpfHelper.saveString(this, "password", "");
        }
        //保存账号信息
        HistoryInfo historyInfo = new HistoryInfo(userET.getText().toString(), data.getCuvo().getNick(), new Date().getTime(), data.getCuvo().getCu_nick());
        accountDao.insert(historyInfo);
        // After 400 ms the task continues only if the loading dialog is still showing; if onResume
        // or onDestroy dismissed it meanwhile, MainActivity is not started.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        timer.schedule(task, 400);
    }

    /**
     * 请求验证码
     */
    private void getImageCaptcha() {
        // A passport interface is built on each request; on success the returned token is kept for
        // the next login and the base64 image is decoded into the captcha view.
        loginInterface = NetKit.getInstance().createInterface(FlavorConfig.getPassportUrl(), LoginInterface.class);
        NetKit.getInstance().action(loginInterface.gotImageCaptcha(), new NetKitCallBack<ImageCaptcha>() {
            @Override
            public void success(ImageCaptcha data) {
                if (data != null) {
                    captchaStoken = data.getCaptchaStoken();
                    Bitmap bitmap = ImageUtil.base64ToBitmap(data.getCaptcha());
                    captchaIV.setImageBitmap(bitmap);
                }
            }

            // Warnings and errors are ignored, so the previous captcha image and token stay in
            // place.
            @Override
            public void warning(ImageCaptcha data, Integer status, @NonNull String message, String messageLevel) {

            }

            @Override
            public void error(Throwable t) {

            }
        });
    }

    /**
     * 读取登录记录，按时间倒序取最近五条
     */
    private void loadRecentHistory() {
        //弹窗中列表的显示
        datas.clear();
        // Reads every stored account, sorts newest first and keeps at most five; for example times
        // 300, 100 and 200 end up as 300, 200 and 100.
        historyList = accountDao.queryAll();
        Comparator<HistoryInfo> comparator = new Comparator<HistoryInfo>() {
            @Override
            public int compare(HistoryInfo left, HistoryInfo right) {
                //按时间降序
                if (left.getTime() > right.getTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
        //给集合排序
        Collections.sort(historyList, comparator);
        //当记录大于五条时
        if (historyList.size() > 5) {
            // With eight stored records only the five newest remain; subList returns a view of the
            // sorted list, and its contents are copied into datas below.
            historyList = historyList.subList(0, 5);
        }
        datas.addAll(historyList);
    }
    /**
     * 登录记录下拉弹窗与列表实现
     */
    private void initPopupWindow() {
        // Reloads history, then builds a fresh full-width popup whose adapter shares datas and the
        // DAO; exceptions are caught so a failure leaves the screen usable.
        try {
            loadRecentHistory();
            View view = LayoutInflater.from(this).inflate(R.layout.options, null);
            selectPopupWindow = new PopupWindow(view);
            selectPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            selectPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            listview = (ListView) view.findViewById(R.id.list);
            optionsAdapter = new OptionsAdapter(this, datas, accountDao);
            listview.setAdapter(optionsAdapter);
            VdsAgent.showAsDropDown(selectPopupWindow, historyCB,0, 0);
            // Background drawable is set on the popup after it is shown as a dropdown under the
            // history checkbox.
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry is read by position from datas, the same list the adapter
                    // displays.
                    String phone = datas.get(position).getPhone();
                    String name = datas.get(position).getName();
                    String fullName = datas.get(position).getFullName();
                    mfullName.setText(name);
                    welcomeTV.setText("欢迎回来，" + fullName);
                    // Setting the username fires its watcher, which hides the captcha row; the
                    // greeting set just above survives because the watcher resets it only when the
                    // text is empty.
                    userET.setText(phone);
                    selectPopupWindow.dismiss();
                    historyCB.setChecked(false);
                    pwdBottom.setVisibility(View.VISIBLE);
                    fullImg.setImageDrawable(getResources().getDrawable(R.drawable.blue_thumb));
                    optionsAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 登录记录全部删除后，恢复密码区域并取消下拉状态
     */
    public void onHistoryDeleted(){
        // Called when history entries are removed; only when the last one is gone does it restore
        // the password area and uncheck the box, which also closes the popup.
        if (datas.size() == 0){
            pwdBottom.setVisibility(View.VISIBLE);
            historyCB.setChecked(false);
        }
    }

    /**
     * Login is enabled only when the username and password are non-empty and the captcha row is
     * hidden or has text; for example name "a", password "b", row visible and captcha empty leaves
     * it disabled.
     */
    private void getButtonStatus(){
        userET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // 用户名变化时清除图形验证码
                captchaET.setText("");
                captchaRL.setVisibility(View.GONE);
                haveInputUserName = editable.length() != 0;
                // The row was just hidden, so here the captcha clause is always true and only the
                // two text flags matter.
                loginBtn.setEnabled(haveInputUserName && haveInputPassword && ((captchaRL.getVisibility() == View.GONE) || haveCaptcha));
                // An empty username restores the default greeting and logo and clears the shown
                // name.
                if (editable.length() == 0) {
                    welcomeTV.setText("欢迎使用现场总管");
                    mfullName.setText("");
                    loginBtn.setEnabled(false);
                    fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.logo_round));
                }
                // Reads the password field directly as a second guard, so the button is off
                // whenever either field is empty regardless of the flags.
                if (editable.length() == 0 || pwdET.getText().toString().length() == 0) {
                    loginBtn.setEnabled(false);
                }
            }
        });
        // 密码输入框监听
        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Same enable rule as the username watcher, with the username read directly from
                // its field for the extra guard.
                haveInputPassword = editable.length() != 0;
                loginBtn.setEnabled(haveInputUserName && haveInputPassword && ((captchaRL.getVisibility() == View.GONE) || haveCaptcha));
                if (editable.length() == 0 || userET.getText().toString().length() == 0) {
                    loginBtn.setEnabled(false);
                }
            }
        });
        // 验证码输入框监听
        captchaET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Only captcha text changes are checked here; user and password state come from
                // the flags set by the other two watchers.
                haveCaptcha = editable.length() != 0;
                loginBtn.setEnabled(haveInputUserName && haveInputPassword && ((captchaRL.getVisibility() == View.GONE) || haveCaptcha));
            }
        });

        // 查看密码
        lookPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches between plain and masked text and moves the cursor to the end so typing
                // continues after the last character.
                if (lookPwdCB.isChecked()) {
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdET.setSelection(pwdET.getText().length());
                } else {
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdET.setSelection(pwdET.getText().length());
                }
            }
        });

        tmpLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means -1, read by loginSuccess to clear saved credentials; unchecked
                // returns to 0, which saves them.
                saveMode = isChecked ? -1 : 0;
            }
        });

    }

    /**
     * 沉浸式状体栏
     */
    private void setStatusBar() {
        // From Lollipop on, content is laid out behind a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 比较版本
     */
    private void checkVersion(LoginInfo data) {
        // Without upgrade info the login completes at once; otherwise SysUtil.compareVersion
        // against the forced version decides between the upgrade dialog and completing the login.
        LoginInfo.NewAppVerBean newAppVer = data.getNewAppVer();
        //没有升级信息，直接登录
        if (newAppVer == null) {
            loginSuccess(data);
            return;
        }
        // A size of 0 leaves the size suffix out of the dialog title.
        fileSize = newAppVer.getApp_size();
        String currentVer = SysUtil.getVersionName(this);
        String upgradeVer = newAppVer.getCurrentVer();
        String forceUpgradeVer = newAppVer.getForceUpgradeVer();
        // In this branch the loading dialog is closed and loginSuccess is never called; the user
        // can only download the package or cancel.
        if (SysUtil.compareVersion(currentVer, forceUpgradeVer) <= 0) {
            if (!isFinishing()) {
                builder.dismiss();
            }

            verDialog = new UpdateDialog.Builder(this);
            //版本强制更新
            UpdateDialog.Builder positiveButton = verDialog.setUpdateType()
                    .setTitle("发现新版本" + ((fileSize != 0) ? ("(" + FileUtil.formatFileSizeForDisplay(fileSize) + ")") : "")).setMessage("您必须要升级到最新版本才能使用").setProgress(0)
                    .setPositiveButton("立即升级",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeated taps while a download runs do nothing, because the flag
                            // stays set until a download callback clears it.
                            if (!isDownloading) {
                                isDownloading = true;
                                //下载
                                HashMap<Object, Object> params = new HashMap<>();
                                String upgradeUrl = newAppVer.getUpgradeUrl();
                                params.put("url",upgradeUrl);
                                // Download callbacks switch to the UI thread before touching the
                                // dialog or toasts; the success message is treated as a file path
                                // and only a path ending in ".apk" is installed.
                                fileTransfer.download(params, new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object message) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isDownloading = false;
                                                verDialog.dismiss();
                                                Toast toast = Toast.makeText(LoginActivity.this, "下载结束", Toast.LENGTH_SHORT);
                                                VdsAgent.showToast(toast);
                                                if (((String) message).endsWith(".apk")) {
                                                    File file = new File((String) message);
                                                    FileUtil.installApk(LoginActivity.this, file);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isDownloading = false;
                                                verDialog.dismiss();
                                                Toast toast = Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_SHORT);
                                                VdsAgent.showToast(toast);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onTag(String tag) {
                                        Log.d(LoginActivity.class.getName(), tag);
                                        // The tag is kept so the cancel button can address this
                                        // transfer.
                                        LoginActivity.this.tag = tag;
                                    }
                                    //进度监听
                                }, progressResponseListener);
                            }
                        }
                    }).setNegativeButton("取消",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes on every cancel tap, and a cancel request is sent
                            // only while a download is marked as running.
                            verDialog.dismiss();
                            if (isDownloading) {
                                //取消下载
                                fileTransfer.cancel(tag, new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object message) {
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        Toast toast = Toast.makeText(LoginActivity.this, "取消失败", Toast.LENGTH_SHORT);
                                        VdsAgent.showToast(toast);
                                    }

                                    @Override
                                    public void onTag(String tag) {

                                    }
                                });
                            }
                        }
                    });
            positiveButton.show();
        } else if (SysUtil.compareVersion(currentVer, upgradeVer) < 0 && SysUtil.compareVersion(currentVer, forceUpgradeVer) >= 0) {
            //充许更新，直接登陆
            loginSuccess(data);
        } else {//直接登陆
            loginSuccess(data);
        }
    }

    /**
     * On Android M and later, if any one of the seven permissions is missing, all seven are
     * requested together under request code 3; earlier versions request nothing.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean enableReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean enableWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean enableOpenCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean enableRecord_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean enableLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean enableCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            if (!enableOpenCamera
                    || !enableRecord_audio
                    || !enableLocation
                    || !enableCoarseLocation
                    || !enableReadStorage
                    || !enableWriteStorage
                    || !readPhoneState) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        3);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 matches checkPermission; the first denied result shows one dialog and breaks the
        // loop, so several denials still produce a single dialog.
        switch (requestCode) {
            case 3:
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        android.support.v7.app.AlertDialog.Builder aBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage("需要开启权限后才能使用")
                                .setCancelable(false)
                                .setPositiveButton("开启", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings so the
                                        // user can grant the permissions there.
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                        try {
                            if(!isFinishing()) {
                                aBuilder.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing()) {
            if (builder != null) {
                builder.dismiss();
                dialog.dismiss();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            if (builder != null) {
                builder.dismiss();
                dialog.dismiss();
            }
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode){
            //监听back的点击事件
            case KeyEvent.KEYCODE_BACK:
                // With message 10 the back key ends every activity through ActivityManager; the
                // default back handling still runs afterwards.
                if(message == 10){
                    ActivityManager.getInstance().exit();
                }
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Converts download bytes into a percentage for the upgrade dialog; products are computed as
     * long, so large files do not overflow before the division.
     */
    ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
        @Override
        public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            if (contentLength > 0) {
                // For example 512 of 2048 bytes gives 25; when the content length is 0 or less,
                // fileSize is used instead, and if that is also 0 the progress is not updated.
                int progress = (int) ((bytesRead * 100) / contentLength);
                verDialog.setProgress(progress);
            } else {
                if (fileSize > 0) {
                    int progress = (int) ((bytesRead * 100) / fileSize);
                    verDialog.setProgress(progress);
                }
            }
        }
    };
}
