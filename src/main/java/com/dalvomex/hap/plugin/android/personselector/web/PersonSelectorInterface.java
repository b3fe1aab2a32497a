/*
 * Retrofit declaration of a JSON GET for allowed org and user archive data, with optional org and
 * user version query values; a null value is left out of the URL.
 */
package com.dalvomex.hap.plugin.android.personselector.web;

import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.plugin.android.personselector.entity.OrgAllowAccess;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface PersonSelectorInterface {
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("allowAccess/getUserOrgArchives.json")
    Call<ResultData<OrgAllowAccess>> getPersonSelectorData(@Query("orgVersion") String orgVersion , @Query("userVersion") String userVersion);
}
