/*
 * Retrofit endpoints for the task screen: a paged list of work tasks plus single inspection and
 * fault summary cards, each wrapped in ResultData.
 */
package com.dalvomex.hap.fv.modules.task.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * TaskFragment sends page starting at 1 and rows of 10.
 */
public interface TaskInterface {
    //所有任务
    @GET("m/wtask_m/WTASK_CENTER_PORTAL_M/queryTask.json")
    Call<ResultData<List<TaskData>>> getTask(@Query("page") int page,@Query("rows") int rows);

    //巡检任务
    @GET("m/csc_m/CSC_TASK_M/queryCscTask_allowAccess.json")
    Call<ResultData<CscTaskData>> getCscTask();

    //异常数据
    @GET("m/csc_m/CSC_FAULT_M/queryFaultTask_allowAccess.json")
    Call<ResultData<FaultTaskData>> getFaultTask();
}
