/*
 * Opens Weex pages in HapWXPageActivity from a map holding url, options and optional display keys.
 * getOptions adds an appinfo entry built from the current AppData login, carrying user, org and
 * tenant data and a per-user cache directory path. An empty map or an empty url shows an error
 * dialog instead of starting anything.
 */
package com.dalvomex.hap.fv.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weex页面展示管理
 */

public class WXPageNavigator {

    public static void startWXPageActivity(Context context, Map data) {
        if (data == null || data.size() == 0) {
            new LoadingDialog.Builder(context).showError("打开页面报错");
            return;
        }
        // The url value must be a String; any other type throws ClassCastException.
        String url = (String)data.get("url");
        if (TextUtils.isEmpty(url)) {
            new LoadingDialog.Builder(context).showError("打开页面报错");
        } else {
            // Options may be absent, in which case getOptions creates a map; with no login,
            // getOptions returns null and the intent carries a null options extra.
            HashMap options = (HashMap)data.get("options");
            options = getOptions(context, options);
            Intent intent = new Intent(context, HapWXPageActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("options", options);
            if (data.containsKey("fullscreen")) {
                // The fullscreen value must be a non-null Boolean, since it is unboxed.
                boolean fullscreen = (Boolean)data.get("fullscreen");
                intent.putExtra("fullscreen", fullscreen);
            }

            if (data.containsKey("screen_orientation")) {
                String orientation = (String)data.get("screen_orientation");
                intent.putExtra("screen_orientation", orientation);
            }

            // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Puts appinfo into the caller's map, or a new one if it is null, and returns that same map;
     * with no login it returns null and leaves the passed map untouched.
     */
    public static HashMap getOptions(Context context,HashMap options) {
        LoginInfo userInfo= AppData.getInstance().getLoginInfo();
        HashMap userOption=null;
        if(userInfo!=null){
            // Assumes the user, org and tenant objects are all non-null once logged in.
            Long userId=userInfo.getUserVO().getUserid();
            String username=userInfo.getUserVO().getUsername();
            String nick=userInfo.getUserVO().getCu_nick();
            Long groupid=userInfo.getUserVO().getGroupid();
            Long quarters=userInfo.getUserVO().getQuarters();
            Long orgId=userInfo.getOrgVO().getOrgid();
            String orgName=userInfo.getOrgVO().getOrgname();
            String orgcode = userInfo.getOrgVO().getOrgcode();
            String st = userInfo.getSt();
            Long tenantId=userInfo.getTenantVO().getTenantid();
            String tenantname=userInfo.getTenantVO().getTenantname();
            int isExperience=userInfo.getTenantVO().getIsExperience();
            Map<String,String>mapping=userInfo.getMapping();

            List<FunctionMenu>menuList=userInfo.getMenuList();

            if(options==null){
                options=new HashMap();
            }

            HashMap appInfoMap=new HashMap();
            appInfoMap.put("userid",userId);
            appInfoMap.put("username",username);
            appInfoMap.put("cu_nick",nick);
            appInfoMap.put("tenantid",tenantId);
            appInfoMap.put("tenantname",tenantname);
            appInfoMap.put("isExperience",isExperience);
            appInfoMap.put("groupid",groupid);
            appInfoMap.put("quarters",quarters);
            appInfoMap.put("orgid",orgId);
            appInfoMap.put("orgcode",orgcode);
            appInfoMap.put("orgname",orgName);
            appInfoMap.put("st",st);
            appInfoMap.put("urlmapping",mapping);
            appInfoMap.put("menuList",menuList);

            appInfoMap.put("curUserCacheDir",getCurUserCacheDir(context, tenantId, userId));
            options.put("appinfo",appInfoMap);
            userOption=options;
        }

        return userOption;
    }

    private static String getCurUserCacheDir(Context context,long tenantId, long userId) {
        String rootDir = context.getExternalCacheDir().getAbsolutePath();
        // For tenant 1 and user 42 this gives the external cache path plus "/1_42", so each
        // tenant-user pair has its own folder.
        String userCacheDir = rootDir + File.separator + tenantId + "_" + userId;
        return userCacheDir;
    }

}
