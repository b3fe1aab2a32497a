/*
 * Retrofit service for the profile screens, with one method per endpoint, each returning a Call of
 * ResultData. The paths are relative, so they resolve against the base URL passed to
 * NetKit.createInterface; the screens shown pass AppData's "sy_m" URL. The GET methods take at
 * most a query parameter. The POST methods declare JSON content and accept headers and send their
 * argument as the request body.
 */
package com.dalvomex.hap.fv.modules.mine.business;

import com.dalvomex.hap.fv.login.business.IndustryDict;
import com.dalvomex.hap.fv.login.business.SmsCaptcha;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePassWord;
import com.dalvomex.hap.fv.modules.mine.bean.UpdatePhone;
import com.dalvomex.hap.fv.modules.mine.bean.UserInfoMessage;
import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 描述: 我的模块接口
 */

public interface MineInterface {

    //删除定位
    @GET("m/pub-base_m/PUB_USER_POSITION_M/deletePosition_allowAccess.json")
    Call<ResultData<Object>> deleteLocPosition();

    /**
     * The payload is read into UserInfoMessage, so its field names have to match the keys the
     * server sends.
     */
    @GET("m/sy_m/personal/getUserInfo.json")
    Call<ResultData<UserInfoMessage>> getUserInfo();

    @GET("m/sy_m/personal/getIndustry.json")
    Call<ResultData<List<IndustryDict>>> getBusiness();

    /**
     * The number goes in the query string as phoneNumber. ImportNewPhone treats a true result as
     * free to use and false as already registered.
     */
    @GET("m/sy_m/personal/isPhonenumberAvailable.json")
    Call<ResultData<Boolean>> phoneVerification(@Query("phoneNumber") String phoneNumber);

    /**
     * The password is sent as a bare String body, not wrapped in a bean.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/sy_m/personal/validatePwd.json")
    Call<ResultData<Boolean>> validatePwd(@Body String password);

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/sy_m/personal/modifyPwd.json")
    Call<ResultData<Object>> updatePassWord(@Body UpdatePassWord password);

    /**
     * The payload comes back as SmsCaptcha from the login package.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/sy_m/personal/sendSms.json")
    Call<ResultData<SmsCaptcha>> sendSMS(@Body SendSMSBody body);

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/sy_m/personal/modifyPhoneNumber.json")
    Call<ResultData<Object>> updatePhone(@Body UpdatePhone updatePhone);

    /**
     * Member classes of an interface are implicitly public and static, so callers build this body
     * with new MineInterface.SendSMSBody().
     */
    class SendSMSBody {
        public String phoneNumber;
        public String captcha;
        public String smsStoken;
    }
}
