/*
 * Declares a Retrofit endpoint that POSTs the user's IM identity fields as the request body and
 * gets back a ResultData wrapping the IM login details (uuid and token).
 */
package com.dalvomex.hap.fv.im.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IMInterface {

    @POST("m/createAccount_allowAccess.json")
    public Call<ResultData<IMLoginInfo>> getIMLoginInfo(@Body IMBody im_body);

    /**
     * Request payload for getIMLoginInfo, holding the user's nickname, numeric user ID and IM
     * uuid.
     */
    class IMBody {
        String cu_nick;
        Long cuid;
        String im_uuid;

        public Long getCuid() {
            return cuid;
        }

        public void setCuid(Long cuid) {
            this.cuid = cuid;
        }

        public String getIm_uuid() {
            return im_uuid;
        }

        public void setIm_uuid(String im_uuid) {
            this.im_uuid = im_uuid;
        }

        public String getCu_nick() {
            return cu_nick;
        }

        public void setCu_nick(String cu_nick) {
            this.cu_nick = cu_nick;
        }
    }
}
