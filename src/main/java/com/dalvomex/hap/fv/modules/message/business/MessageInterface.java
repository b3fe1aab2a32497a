package com.dalvomex.hap.fv.modules.message.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 消息
 */



public interface MessageInterface {

    //查询公告列表
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/qryAnnounce.json")
    Call<ResultData<List<AnnounceBean>>> queryAnnounceList(@Query("page") Integer page, @Query("rows") Integer rows);

    //查询公告详情
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/qryAnncDetail.json")
    Call<ResultData<AnnounceDetailBean>> queryAnnounceDetail(@Query("recanncid") Long recanncid, @Query("anncid") Long anncid, @Query("isread") Integer isread);


    //查询公告首页
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/qryAnnc4Entry.json")
    Call<ResultData<QueryAnnounTitle>> queryAnnounce();

    //查询通知模块
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/qryModule.json")
    Call<ResultData<List<NoticeListBean>>> queryModule();



    //查询通知消息
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/qryNotice.json")
    Call<ResultData<List<NoticeBean>>> queryNotice(@Query("page") Integer page,@Query("rows") Integer rows,@Query("moduleCode") String module);

    //查询公告详情图片
    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/getBaseImageM.json")
    Call<ResultData<String >>getBaseImage(@Query("attachdataid") Integer attachdataid, @Query("att_d_uuid") String uuid, @Query("record_created_dt") String date);

}
