/*
 * Static entry point that opens the person and organization selector screens and loads their data.
 * The four open methods all go through startActivity. It stores the calling Activity in mActivity,
 * puts the caller's HashMap into the Intent and starts the chosen screen for a result, and clear()
 * later drops that reference. For data, getUserListFromCache reads DataManager's local cache for a
 * userid and tid pair, and getOrgListFromNet runs a DataRequestTask and reports its Org result or
 * error through a NetKitCallBack.
 */
package com.dalvomex.hap.plugin.android.personselector.personselector;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.MultiPersonSelecorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SingleOrgSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.activity.SinglePersonSelectorActivity;
import com.dalvomex.hap.plugin.android.personselector.business.DataManager;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.exception.HDException;
import com.dalvomex.hap.plugin.android.personselector.listener.DataRequestCallBack;
import com.dalvomex.hap.plugin.android.personselector.web.DataRequestTask;

import java.util.HashMap;
import java.util.List;

public class PersonSlector {

    public static final String KEY_TITLE = "title";
    public static final String KEY_TID = "tid";
    public static final String KEY_DATA = "keyData";
    public static final String KEY_USERID = "userid";
    /**
     * Intent extra key under which startActivity stores the caller's whole map.
     */
    public static final String KEY_MAP = "keyMap";
    public static final String KEY_BASE_URL = "baseUrl";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_BT_NAME = "btName";
    public static final String KEY_DISPLAY_TYPE = "org_type";
    public static final String KEY_STOKEN = "stoken";

    public static final String KEY_CAN_SELECT_NOT_ACTIVE = "canSelectNotActive";
    /**
     * Request code passed to startActivityForResult, which the caller matches in its
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 100;

    public static final int RESULT_CODE =101;

    /**
     * Set on every startActivity call. Because it is static, the Activity stays referenced until
     * clear() runs or a later call replaces it.
     */
    public static Activity mActivity ;


    /**
     * Starts SinglePersonSelectorActivity. The other three open methods differ only in the target
     * class.
     */
    public static void openSinglePersonSlector(Activity activity, HashMap map) {

        startActivity(activity,map, SinglePersonSelectorActivity.class);
    }


    public static void openMultiPersonSlector(Activity activity, HashMap map) {

        startActivity(activity,map, MultiPersonSelecorActivity.class);

    }

    public static void openSingleOrgSlector(Activity activity, HashMap map) {

        startActivity(activity,map, SingleOrgSelectorActivity.class);
    }


    public static void openMultiOrgSlector(Activity activity, HashMap map) {

        startActivity(activity,map, MultiOrgSelectorActivity.class);

    }

    /***
     * 取消引用
     */
    public static void clear(){
        mActivity=null;
    }

    /**
     * Assigns mActivity before the null check, so passing a null activity starts nothing and also
     * erases any earlier reference. A non-null activity launches targetClass with REQUEST_CODE
     * (100).
     */
    public static void startActivity(Activity activity,HashMap map,Class targetClass){
        mActivity=activity;

        if (mActivity != null) {
            Intent intent = new Intent(mActivity ,targetClass);
            // HashMap is Serializable, so the whole map travels as a single extra rather than as
            // separate keys.
            intent.putExtra(KEY_MAP, map);
            mActivity.startActivityForResult(intent, REQUEST_CODE);

        }


    }


    /** 从缓存中获取数据*/
    public static List<User> getUserListFromCache(@NonNull String userid, @NonNull String tid) {
        // Returns null rather than an empty list when no cache entry exists for this userid and
        // tid, so callers must check for null.
        OrgAllowAccess orgAllowAccess = DataManager.getLocalCache(userid, tid);
        if (orgAllowAccess == null) return null;
        return orgAllowAccess.getUsers();
    }

    /*** 从后台获取数据 */
    public static void getOrgListFromNet(@NonNull String baseUrl, @NonNull String stoken,
                                               @NonNull String userid, @NonNull String tid,
                                               final NetKitCallBack<Org> callBack) {
        // The wrapper checks callBack for null before each forward, so a caller may pass null and
        // the events are simply dropped.
        getOrgAllowAccessFromNet(baseUrl, stoken, userid, tid, new NetKitCallBack<Org>() {
            @Override
            public void success(Org data) {
                if(callBack!=null) callBack.success(data);
            }

            @Override
            public void warning(Org data, Integer code, @NonNull String msg, String messageLevel) {
                // Warnings are forwarded without the Org payload, only code, message and message level.
                if(callBack!=null) callBack.warning(null, code, msg, messageLevel);
            }

            @Override
            public void error(Throwable t) {
                if(callBack!=null) callBack.error(t);
            }
        });

    }

    /**
     * Adapts the task's DataRequestCallBack to NetKitCallBack. Success passes the Org on, and an
     * error string becomes an HDException. It skips null checks on callBack because its only
     * caller here always passes a non-null wrapper.
     */
    private static void getOrgAllowAccessFromNet(@NonNull String baseUrl, @NonNull String stoken,
                                                 @NonNull String userid,@NonNull String tid,
                                                 final NetKitCallBack<Org> callBack){
        DataRequestTask requestor = new DataRequestTask(baseUrl, stoken, userid,tid,
                new DataRequestCallBack<Org>(){

                    @Override
                    public void loading(String msg) {
                    }

                    @Override
                    public void success(Org data) {
                        callBack.success(data);
                    }

                    @Override
                    public void error(String msg) {
                        // The error text is passed on as the exception's message.
                        callBack.error(new HDException(msg));
                    }
                });
        // Starts the request, whose outcome reaches callBack only through the methods above.
        requestor.execute();
    }
}
