/*
 * Retrofit declaration of one GET call. The user id goes out as the userid query parameter, and
 * the reply is a ResultData of the nested UserInfo.
 */
package com.dalvomex.hap.fv.modules.message.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 描述: 通讯录人员详情
 */
public interface UserInfoInterface {

    //按用户 id 查询人员的部门、邮箱与手机号
    @GET("m/sy_m/user/getUserInfo.json")
    Call<ResultData<UserInfo>> getUserInfo(@Query("userid") long userid);

    /**
     * Implicitly public and static as a member of an interface; its three fields have getters
     * only.
     */
    class UserInfo {
        private String orgname;
        private String email;
        private String mobile;

        public String getOrgname() {
            return orgname;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
