/*
 * Fetches OrgAllowAccess data for the selector through NetKit while a loading dialog is shown.
 * execute builds the dialog on the held activity and creates PersonSelectorInterface from the base
 * URL, stoken and tid. It then issues getPersonSelectorData with the two version strings and hands
 * the call to NetKit.action. Each outcome first updates the dialog, then forwards to the caller's
 * callback when that callback is not null.
 */
package com.dalvomex.hap.plugin.android.personselector.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.lang.ref.WeakReference;

import retrofit2.Call;

public class DataRequestor {
    private LoadingDialog.Builder builder;
    private NetKit netKit;
    /**
     * A weak reference, so the requestor does not keep the activity alive; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> weakReference;
    private String baseUrl;
    private String stoken;
    private String tid;
    private String orgVersion;
    private String userVersion;

    public DataRequestor(@NonNull Activity activity, @NonNull String baseUrl, String stoken, String tid, String orgVersion, String userVersion) {
        weakReference = new WeakReference<>(activity);
        this.baseUrl = baseUrl;
        this.stoken = stoken;
        this.tid = tid;
        this.orgVersion = orgVersion;
        this.userVersion = userVersion;
    }

    public void execute(final NetKitCallBack<OrgAllowAccess> callBack) {
        // A new dialog builder is made on every execute, replacing the one from the previous call.
        builder = new LoadingDialog.Builder(weakReference.get());
        builder.setMessage("正在加载...");
        builder.show();
        netKit = NetKit.getInstance();
        PersonSelectorInterface personSelectorInterface = netKit.createInterface(baseUrl,stoken,tid, PersonSelectorInterface.class);
        Call<ResultData<OrgAllowAccess>> call = personSelectorInterface.getPersonSelectorData(orgVersion, userVersion);
        NetKit.getInstance().action(call, new NetKitCallBack<OrgAllowAccess>() {
            @Override
            public void success(OrgAllowAccess data) {
                // Only success dismisses the dialog; warning and error call showError on it
                // instead.
                builder.dismiss();
                if (callBack != null) {
                    callBack.success(data);
                }
            }

            @Override
            public void warning(OrgAllowAccess data, Integer status, @NonNull String message, String messageLevel) {
                // The server's warning message is shown as is, then the status and level are
                // passed through.
                builder.showError(message);
                if (callBack != null) {
                    callBack.warning(data, status, message, messageLevel);
                }
            }

            @Override
            public void error(Throwable t) {
                // Errors show a fixed message rather than the throwable's text; the throwable
                // still goes to the caller.
                builder.showError("未得到数据,请重试");
                if (callBack != null) {
                    callBack.error(t);
                }
            }
        });
    }
}
