/*
 * Runs the settings screen. initView binds the rows and registers with EventBus, initListener
 * sends their clicks to processClick, and initData fills the labels and calls checkVersion, which
 * sets isUpdate and fileSize from the login info. The version row opens an upgrade dialog only
 * when isUpdate is true. That dialog's download reports progress through progressResponseListener
 * and installs a finished .apk. Logout clears location tasks, asks the server to delete the stored
 * position, logs out of the app and NetEase IM, blanks saved credentials and removes the alarm
 * task for the module taken from the sticky ModuleEvent.
 */
package com.dalvomex.hap.fv.modules.mine.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.ActivityManager;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.FrameActivity;
import com.dalvomex.hap.fv.common.ui.activity.ModuleEvent;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.modules.mine.business.MineInterface;
import com.dalvomex.hap.fv.utils.Constant;
import com.dalvomex.hap.fv.utils.FileUtil;
import com.dalvomex.hap.fv.utils.SpfHelper;
import com.dalvomex.hap.fv.utils.SysUtil;
import com.dalvomex.hap.plugin.android.alarm.AlarmFunction;
import com.dalvomex.hap.plugin.android.bdLoc.BDLoc;
import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.AlertDialog;
import com.dalvomex.hap.plugin.android.uikit.UpdateDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */

public class SettingActivity extends FrameActivity {

    private TextView title;
    private View version;
    private View message;
    private View privacy;
    private View clearCache;
    private View about;
    private Button logoutBtn;
    /**
     * Gates the clear-cache confirmation in processClick; while false, tapping that row only shows
     * a toast.
     */
    private boolean clear =false;
    private TextView aboutText;
    private TextView clearCacheText;
    private TextView versionText;
    private TextView messageText;
    private TextView privacyText;
    private TextView cacheCount;
    private TextView versionCode;
    /**
     * Module name from the most recent sticky ModuleEvent; it stays null until onEvent runs and is
     * passed to AlarmFunction.removeTask on logout.
     */
    private String module;

    /**
     * A new builder is made on each showUpgradeDialog call; the progress listener and download
     * callbacks write to whichever builder is current.
     */
    private UpdateDialog.Builder verDialog;
    private ImageView newVersionImg;
    /**
     * Set true by checkVersion only when the installed version compares lower than the advertised
     * one; decides whether the version row opens the upgrade dialog.
     */
    private boolean isUpdate=false;
    private FileTransfer fileTransfer= new FileTransfer();
    /**
     * Request tag reported through onTag when a download starts; the dialog's cancel button passes
     * it to fileTransfer.cancel.
     */
    private String tag;
    /**
     * Size taken from the new-version record, used in the dialog title and as the progress
     * denominator when the response has no content length.
     */
    private long fileSize = 0;
    /**
     * Stops repeated taps on the upgrade button from starting a second download; cleared when the
     * download succeeds or fails.
     */
    private boolean isDownloading = false;

    /**
     * 进度回调接口
     */
    ProgressResponseListener progressResponseListener = new ProgressResponseListener() {

        @Override
        public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            // Turns bytes read into a 0–100 percentage, preferring the response's content length
            // and falling back to fileSize. For example, 500,000 of 2,000,000 bytes gives
            // 500,000*100/2,000,000 = 25. The multiply happens in long arithmetic before the cast,
            // so large files don't overflow. When neither length is positive the dialog's progress
            // is left unchanged.
            int progress = 0;
            if(contentLength>0){
            progress = (int) (bytesRead * 100 / contentLength);
                verDialog.setProgress(progress);
            }else if(fileSize>0){
                progress = (int) (bytesRead * 100 / fileSize);
                verDialog.setProgress(progress);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }



    @Override
    protected void initView() {
        // Registering here means a sticky ModuleEvent posted earlier is delivered to onEvent
        // straight away; onDestroy undoes this.
        EventBus.getDefault().register(this);
        version = findViewById(R.id.version);
        message = findViewById(R.id.message);
        privacy = findViewById(R.id.privacy);
        clearCache = findViewById(R.id.clearCache);
        about = findViewById(R.id.about);
        // The title and logout button sit inside included layouts and are found through their
        // containers. The rows share the itemName and versionText ids and are told apart by their
        // parent view.
        title = (TextView) findViewById(R.id.title).findViewById(R.id.base_title);
        logoutBtn = (Button) findViewById(R.id.logout).findViewById(R.id.publicBtn);
        versionText = (TextView) version.findViewById(R.id.itemName);
        versionCode = (TextView) version.findViewById(R.id.versionText);
        messageText = (TextView) message.findViewById(R.id.itemName);
        privacyText = (TextView) privacy.findViewById(R.id.itemName);
        clearCacheText = (TextView) clearCache.findViewById(R.id.itemName);
        aboutText = (TextView) about.findViewById(R.id.itemName);
        cacheCount = (TextView) clearCache.findViewById(R.id.versionText);
        newVersionImg = (ImageView) findViewById(R.id.newVersionImg);

        // When Constant.shapYard() is true the about and privacy rows are hidden, so their clicks
        // cannot reach processClick.
        if(Constant.shapYard()){
            about.setVisibility(View.GONE);
            privacy.setVisibility(View.GONE);
        }else{
            about.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {
        logoutBtn.setOnClickListener(this);
        version.setOnClickListener(this);
        message.setOnClickListener(this);
        privacy.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        about.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Relies on the views bound in initView. The cache figure is fixed text, and the version
        // label shows the installed version name before checkVersion may reveal the new-version
        // badge.
        title.setText("设置");
        logoutBtn.setText("退出登录");
        versionText.setText("当前版本");
        messageText.setText("消息设置");
        privacyText.setText("隐私设置");
        clearCacheText.setText("清除缓存");
        aboutText.setText("关于现场总管");

        cacheCount.setVisibility(View.VISIBLE);
        versionCode.setVisibility(View.VISIBLE);
        cacheCount.setText("0M");
        versionCode.setText(SysUtil.getVersionName(this));

        checkVersion();

    }

    private void checkVersion() {
        // Without login info nothing changes. fileSize is recorded even when the version turns out
        // to be current. A NumberFormatException raised inside is printed and leaves isUpdate and
        // the badge as they were.
        try {
            LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
            if (loginInfo != null) {
                LoginInfo.NewAppVerBean newAppVer = loginInfo.getNewAppVer();
                if (newAppVer == null) {
                    isUpdate = false;
                } else {
                    fileSize = newAppVer.getApp_size();
                    String currentVersion = SysUtil.getVersionName(this);
                    String newVersion = newAppVer.getCurrentVer();
                    // A negative result means the installed version is older; otherwise isUpdate
                    // keeps its value and the badge stays hidden.
                    if (SysUtil.compareVersion(currentVersion, newVersion) < 0) {
                        isUpdate = true;
                        newVersionImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }

    private void showUpgradeDialog() {
        verDialog = new UpdateDialog.Builder(SettingActivity.this);
        // The title adds the formatted size only when fileSize is nonzero; the bar starts at 0 and
        // is advanced by progressResponseListener.
        verDialog.setUpdateType().setTitle("版本升级" + (fileSize != 0 ? "(" + FileUtil.formatFileSizeForDisplay(fileSize) + ")" : ""))
                .setMessage("发现新版本，是否更新")
                .setProgress(0)
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isDownloading) {
                            isDownloading = true;
                            // The upgrade URL is read again from the login info when the button is
                            // tapped, not stored by checkVersion.
                            String url = AppData.getInstance().getLoginInfo().getNewAppVer().getUpgradeUrl();
                            download(url);
                        }
                    }
                }).setNegativeButton("取消",   new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verDialog.dismiss();
                // Cancellation uses the tag captured in download's onTag; only a failed cancel is
                // reported, as a toast.
                if(isDownloading)
                    fileTransfer.cancel(tag, new RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onError(Throwable msg) {
                            Toast.makeText(SettingActivity.this,"取消失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTag(String tag) {
                        }
                    });
            }
        }).show();
    }

    private void download(String url) {
        // FileTransfer takes the request as a map, with the download address under the "url" key.
        HashMap<Object, Object> map = new HashMap<>();
        //下载地址
        map.put("url", url);
        fileTransfer.download(map, new RequestCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        // View work is posted with runOnUiThread so it runs on the main thread,
                        // whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDownloading = false;
                                verDialog.dismiss();
                                Toast.makeText(SettingActivity.this,"下载结束",Toast.LENGTH_SHORT).show();
                                // data is treated as the saved file path; only a path ending in
                                // .apk is handed to FileUtil.installApk.
                                if (((String) data).endsWith(".apk")) {
                                    File file = new File((String) data);
                                    FileUtil.installApk(SettingActivity.this, file);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable msg) {
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDownloading = false;
                                verDialog.dismiss();
                                Toast.makeText(SettingActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onTag(String tag) {
                        Log.d(LoginActivity.class.getName(), tag);
                        // Kept for the dialog's cancel button; the log line above uses
                        // LoginActivity's class name as its tag.
                        SettingActivity.this.tag = tag;
                    }
                },
                progressResponseListener);

    }

    /**
     * Sticky delivery on the main thread, so the latest ModuleEvent posted before this activity
     * registered still sets module.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ModuleEvent event) {
        module = event.getModule();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.version:
                if(isUpdate){
                    showUpgradeDialog();
                }else{
                    Toast.makeText(this,"已经是最新版本", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.message:
                Toast.makeText(this, "功能开发中，敬请期待", Toast.LENGTH_SHORT).show();

                break;
            case R.id.privacy:
                Toast.makeText(this, "功能开发中，敬请期待", Toast.LENGTH_SHORT).show();

                break;
            case R.id.clearCache:
                if (clear) {
                    new AlertDialog.Builder(this).setProgress(0).setTitle("是否清除缓存").setPositiveButton("清除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).setNegativeButton("取消", null).show();
                } else {
                    Toast.makeText(this, "无需清理缓存", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.about:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.publicBtn:
                new AlertDialog.Builder(this).setTitle("确定退出吗").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //清空定位任务
                        BDLoc.getInstance().cleanTask();
                        //删除定位信息
                        try {
                            // The delete-position request is asynchronous and its outcome is only
                            // logged. The catch covers errors while building or sending it, so
                            // logout goes on regardless.
                            MineInterface mineInterface = NetKit.getInstance().createInterface(
                                    AppData.getInstance().getUrl("pub-base_m"), MineInterface.class);
                            NetKit.getInstance().action(mineInterface.deleteLocPosition(), new NetKitCallBack<Object>() {
                                @Override
                                public void success(Object data) {

                                }

                                @Override
                                public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                                    Log.e(SettingActivity.class.getName(),message);
                                }

                                @Override
                                public void error(Throwable t) {
                                    Log.e(SettingActivity.class.getName(),String.valueOf(t.getMessage()));
                                }
                            });
                        } catch (Exception e) {
                            Log.e(SettingActivity.class.getName(),String.valueOf(e.getMessage()));
                        }
                        // Runs right after the request is queued, without waiting for a reply; the
                        // saved phone and password are then overwritten with empty strings.
                        ActivityManager.getInstance().logout();
                        //登录信息清空
                        SpfHelper.saveString(SettingActivity.this, "phone", "");
                        SpfHelper.saveString(SettingActivity.this, "password", "");
                        //退出网易
                        NIMClient.getService(AuthService.class).logout();
                        // Removes the alarm task for module, which is null if no ModuleEvent
                        // arrived.
                        AlarmFunction.getInstance().removeTask(module);
                    }
                }).setNegativeButton("取消", null).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
