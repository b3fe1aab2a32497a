/*
 * Retrofit declarations for the passport endpoints. Every method returns a Call of ResultData
 * around its payload, and paths resolve against the base URL passed to createInterface, as
 * LoginBusiness does with the passport URL. POST methods send one of the nested body classes as
 * JSON and declare JSON headers, while GET methods pass plain query parameters. The token names
 * tie the steps together: sendSMS returns an smsStoken, verifySms takes it and yields a regStoken,
 * and the password and registration bodies carry a regStoken.
 */
package com.dalvomex.hap.fv.login.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 描述: 登录、注册、激活与找回密码接口（passport）
 */

public interface LoginInterface {

    //登录，密码为 sha256
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/passport/login.json")
    Call<ResultData<LoginInfo>> login(@Body LoginBody body);

    //登录图片验证码
    @GET("m/passport/login/getImageCaptcha.json")
    Call<ResultData<ImageCaptcha>> gotImageCaptcha();

    //发送短信验证码
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/passport/register/sendSms.json")
    Call<ResultData<SmsCaptcha>> sendSMS(@Body SendSMSBody body);

    //校验短信验证码，返回 regStoken
    @GET("m/passport/register/verifySms.json")
    Call<ResultData<String>> verifySms(@Query("sms") String sms, @Query("smsStoken") String smsStoken, @Query("phoneNumber") String phone);

    //手机号状态：0 未注册，1 已注册未激活，2 已激活
    @GET("m/passport/register/isExistPhoneNumber.json")
    Call<ResultData<Integer>> isExistPhoneNumber(@Query("phoneNumber") String phone);

    //重设密码
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/passport/register/findPwd.json")
    Call<ResultData<LoginInfo>> findPwd(@Body FindPwd body);

    //完成注册
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/passport/register/completeRegister.json")
    Call<ResultData<LoginInfo>> completeRegister(@Body CompleteRegisterBody body);

    //完成激活
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("m/passport/register/completeActive.json")
    Call<ResultData<LoginInfo>> completeActive(@Body CompleteActiveBody body);

    //行业列表
    @GET("m/passport/register/getIndustry.json")
    Call<ResultData<List<IndustryDict>>> getIndustry();

    /**
     * Classes nested in an interface are implicitly public and static, so callers write new
     * LoginInterface.LoginBody() as LoginBusiness does; the public fields become the JSON body.
     */
    class LoginBody {
        public String userName;
        public String password;
        public Long tenantid;
        public String captchaStoken;
        public String captcha;
    }

    class SendSMSBody {
        public String phoneNumber;
        public String captcha;
        public String smsStoken;
    }

    class FindPwd {
        public String regStoken;
        public String phoneNumber;
        public String password;
    }

    /**
     * Has the same five fields as CompleteActiveBody; only the endpoint it is sent to differs.
     */
    class CompleteRegisterBody {
        public String regStoken;
        public String phoneNumber;
        public String password;
        public String nick;
        public String industy;
    }

    class CompleteActiveBody {
        public String regStoken;
        public String phoneNumber;
        public String password;
        public String nick;
        public String industy;
    }
}
