/*
 * Opens the shared person picker with the session and tenant details of the logged-in user, either
 * for several people up to a limit or for one person. Both methods build a parameter map from
 * login info and the "sy_m" base URL and pass it to PersonSlector. The context must be an
 * Activity, and the picked users come back to that activity's onActivityResult.
 */
package com.dalvomex.hap.fv.im.team;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;

import java.util.HashMap;

/**
 * @Package: com.dalvomex.hap.fv.im.team
 */
public class PersonSelectorHelper {

    /**
     * Seat cap for a team; CreateTeamActivity subtracts one seat for the owner before computing
     * the pick limit.
     */
    public static final int TeamMaxPerson = 500;

    public static void startTeamSelector(Context context, int limit, String title) {
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        if (loginInfo != null) {
            // A missing tenant or user VO, or an Activity cast that fails, throws here; the
            // exception is only printed, so the picker silently does not open.
            try {
                String baseUrl = AppData.getInstance().getUrl("sy_m");
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("limit", limit); //选中人数限制.
                maps.put("title", title);  //标题,
                maps.put("btName","确定");
                maps.put("baseUrl", baseUrl);
                maps.put("stoken", loginInfo.getSt());//身份验证令牌
                maps.put("tid", loginInfo.getTenantVO().getTenantid().toString()); //多租户id
                maps.put("userid", loginInfo.getUserVO().getUserid().toString()); //登录人id
                maps.put("canSelectNotActive", 0);//是否能选择未激活用户
                PersonSlector.openMultiPersonSlector((Activity) context, maps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(context, "未得到登录人信息", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Same parameters as the multi-select picker except the limit and the button text.
     */
    public static void startSinglePersonSelector(Context context, String title){
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        if(loginInfo != null){
            try {
                String baseUrl = AppData.getInstance().getUrl("sy_m");
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("title", title);  //标题,
                maps.put("baseUrl", baseUrl);
                maps.put("stoken", loginInfo.getSt());//身份验证令牌
                maps.put("tid", loginInfo.getTenantVO().getTenantid().toString()); //多租户id
                maps.put("userid", loginInfo.getUserVO().getUserid().toString()); //登录人id
                maps.put("canSelectNotActive", 0);//是否能选择未激活用户
                PersonSlector.openSinglePersonSlector((Activity) context, maps);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            Toast toast = Toast.makeText(context, "未得到登录人信息", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }
    }
}
