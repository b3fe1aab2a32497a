/*
 * Shows a full-screen splash, then after about a second decides where to go: with no saved phone
 * or password it opens LoginActivity, otherwise it logs in again with stored values through
 * LoginBusiness. A login with status 1 leads to checkVersion, which either shows an upgrade dialog
 * that downloads and installs a new package or continues to loginSuccess. loginSuccess forwards a
 * single pushed message, if the launching intent carries one, to MainActivity. The fields
 * isDownloading, tag, fileSize and verDialog are shared by the dialog buttons, the download
 * callbacks and the progress listener.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.login.business.LoginBusiness;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.main.ui.MainActivity;
import com.dalvomex.hap.fv.utils.FileUtil;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.fv.utils.SysUtil;
import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.dalvomex.hap.plugin.android.uikit.UpdateDialog;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * mTimer and mTimerTask drive the splash wait; mTime counts ticks of the 1 ms schedule and
     * isFinish must be true before the wait can end.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mTime = 0;
    private boolean isFinish = false;
    //文件下载管理器
    private FileTransfer fileTransfer = new FileTransfer();
    //版本更新对话框
    private UpdateDialog.Builder verDialog;
    //是否正在下载
    private boolean isDownloading = false;

    private String phone;
    private String password;
    /**
     * Request tag reported by the download's onTag callback; the cancel button passes it back to
     * FileTransfer.cancel to stop that download.
     */
    private String tag;
    //安装页面请求码
    private static final int REQUEST_INSTALL_CODE = 1;
    /**
     * Package size sent by the server with the version info, used in the dialog title and as the
     * progress denominator when the response reports no length.
     */
    private long fileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Hides the status bar for the splash screen before the layout is set.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            setContentView(R.layout.activity_splash);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets isFinish before the timer starts, so the timer only has to wait for its tick count.
        init();
        phone = SpfHelper.getString(this, "phone");
        password = SpfHelper.getString(this, "password");
        String plainPassword = SpfHelper.getString(this, "test_selector");
        Long tenantid = SpfHelper.getLong(this, "tenantid");

        mTimer = new Timer();
        // Runs on the Timer's own thread every 1 ms from the start; once mTime reaches 1000, about
        // one second or later if ticks are delayed, it cancels the timer so no further ticks run
        // this branch.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTime++;
                if (mTime >= 1000 && isFinish == true) {
                    mTimer.cancel();
                    try {
                        // Either value missing means there is no stored session, so the user goes
                        // straight to the login screen.
                        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            LoginBusiness.LoginParam loginParam = new LoginBusiness.LoginParam();
                            loginParam.setUserName(phone);
                            // The password sent is the value stored under "test_selector"; the
                            // "password" key read earlier is only checked for emptiness.
                            loginParam.setPassword(plainPassword);
                            loginParam.setTenantid(tenantid);
                            LoginBusiness loginBusiness = new LoginBusiness();
                            loginBusiness.login("", SplashActivity.this, loginParam, new LoginBusiness.LoginListener() {
                                @Override
                                public void loginStart() {

                                }

                                @Override
                                public void loginSuccess(LoginInfo data) {
                                    // Only status 1 counts as a usable login; a null result or any
                                    // other status falls back to the login screen.
                                    if (data != null && data.getStatus() == 1) {
                                        checkVersion(data);
                                    } else {
                                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                }

                                // Failure and error both only log the reason and send the user to
                                // the manual login screen.
                                @Override
                                public void loginFailed(LoginInfo loginInfo, Integer status, @NonNull String message, String messageLevel) {
                                    Log.i("tag1", message);
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }

                                @Override
                                public void loginError(Throwable t) {
                                    Log.i("tag1", "" + t.getMessage());
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1);
    }

    private void init() {
        isFinish = true;

    }


    /**
     * With no version info in the login result it continues straight to loginSuccess; otherwise it
     * compares the installed version name with the server's forced-upgrade version to decide
     * whether to show the upgrade dialog.
     */
    private void checkVersion(LoginInfo data) {
        final LoginInfo.NewAppVerBean newAppVersion = data.getNewAppVer();
        if (newAppVersion == null) {
            loginSuccess();
        } else {
            //当前应用版本
            fileSize = newAppVersion.getApp_size();
            String currentVersion = SysUtil.getVersionName(this);
            //当前服务器版本
            String newVersion = newAppVersion.getCurrentVer();
            //我们设置的强制升级版本
            String forceUpVersion = newAppVersion.getForceUpgradeVer();
            // A result of zero or below from compareVersion(current, forced) takes the
            // upgrade-dialog path; a positive result goes to the else branch, where both outcomes
            // call loginSuccess.
            if (SysUtil.compareVersion(currentVersion, forceUpVersion) <= 0) {
                verDialog = new UpdateDialog.Builder(this);
                verDialog.setUpdateType()
                        .setTitle("发现新版本" + (fileSize != 0 ? "(" + FileUtil.formatFileSizeForDisplay(fileSize) + ")" : ""))
                        .setMessage("您必须要升级到最新版本才能使用")
                        .setProgress(0)
                        .setPositiveButton("立即升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // isDownloading keeps repeat taps from starting a second download;
                                // both result callbacks reset it.
                                if (!isDownloading) {
                                    isDownloading = true;
                                    //开始下载
                                    HashMap<Object, Object> requestParams = new HashMap<Object, Object>();
                                    //设置下载地址
                                    requestParams.put("url", newAppVersion.getUpgradeUrl());
                                    fileTransfer.download(requestParams, new RequestCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            // Download callbacks switch to the UI thread before
                                            // touching the dialog, toasts or activities.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isDownloading = false;
                                                    verDialog.dismiss();
                                                    Toast.makeText(SplashActivity.this, "下载结束", Toast.LENGTH_SHORT).show();

                                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                                    finish();
                                                    //下载完成后的文件路径 只有下载成功才能调用安装
                                                    String path = (String) data;
                                                    // The callback result is cast to a path string; only
                                                    // a path ending in .apk is handed to
                                                    // FileUtil.installApk, otherwise the user is just
                                                    // left at the login screen started above.
                                                    if (path.endsWith(".apk")) {
                                                        File file = new File(path);
                                                        //调用安装
                                                        FileUtil.installApk(SplashActivity.this, file);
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
                                                    Toast.makeText(SplashActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                                    finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onTag(String tag) {
                                            // Stores the request tag so a later tap on cancel can
                                            // name this download.
                                            Log.d(LoginActivity.class.getName(), tag);
                                            SplashActivity.this.tag = tag;
                                        }
                                    }, progressResponseListener);
                                }
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel closes the dialog, stops a running download by its stored
                                // tag and always moves on to the login screen; a failed cancel
                                // only shows a toast.
                                verDialog.dismiss();
                                //如果正在下载则取消下载
                                if (isDownloading) {
                                    fileTransfer.cancel(tag, new RequestCallback() {
                                        @Override
                                        public void onSuccess(Object data) {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            Toast.makeText(SplashActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onTag(String tag) {
                                        }
                                    });
                                }
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                        })
                        .show();
            } else {
                if (SysUtil.compareVersion(currentVersion, newVersion) < 0 && SysUtil.compareVersion(currentVersion, forceUpVersion) >= 0) {
                    loginSuccess();
                } else {
                    loginSuccess();
                }

            }
        }

    }


    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //默认类别
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            //第二个参数：在mainfest中provider下的authorities的值
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".cameraFileProvider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, REQUEST_INSTALL_CODE);
    }


    /*---------------------------------------------------登录逻辑--------------------------------------------*/

    private void loginSuccess() {
        // 进入主界面
        Intent intent = getIntent();
        // With no launching intent nothing is started and this screen stays open.
        if (intent != null) {
            // The notification extra is present when the app was opened from a push message, so
            // the message is parsed and passed on.
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                // 点击推送消息启动
                parseNotifyIntent(intent);
            } else {
                showMainActivity();
            }
        }
    }

    /**
     * 解析通知消息
     *
     * @param intent
     */
    private void parseNotifyIntent(Intent intent) {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // Only exactly one message is forwarded so MainActivity can open its session; null, empty
        // or several messages (say two) just open the main screen with no extras.
        if (messages == null || messages.isEmpty() || messages.size() > 1) {
            showMainActivity(null);
        } else {
            showMainActivity(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages.get(0)));
        }
    }

    private void showMainActivity() {
        showMainActivity(null);
    }

    private void showMainActivity(Intent intent) {
        // Finishing here takes the splash off the back stack once the main screen is launched.
        MainActivity.start(this, intent);
        finish();
    }

    /**
     * 进度条监听
     */
    ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
        @Override
        public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            // Example: 512 bytes read of a 2048-byte response gives 512*100/2048 = 25; the product
            // is computed in long before the int cast. With no response length the server's
            // fileSize is used, and with neither known the bar is left unchanged.
            if (contentLength > 0) {
                //本次下载的百分比
                int progress = (int) (bytesRead * 100 / contentLength);
                verDialog.setProgress(progress);
            } else if (fileSize > 0) {
                //服务器传过来的大小文件大小
                int progress = (int) (bytesRead * 100 / fileSize);
                verDialog.setProgress(progress);
            }
        }
    };
}
