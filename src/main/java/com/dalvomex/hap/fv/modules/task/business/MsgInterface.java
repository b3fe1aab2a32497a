/*
 * Retrofit endpoint that fetches the current notice or announcement as one MessageData, wrapped in
 * ResultData.
 */
package com.dalvomex.hap.fv.modules.task.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MsgInterface {
    //通知公告
    @GET("m/msg_m/MSG_NOTICE_M/qryNoticeOrAnnc.json")
    Call<ResultData<MessageData>> getMessage();
}
