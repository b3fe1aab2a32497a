/*
 * Holds one row of the announcement list, the element type returned by queryAnnounceList, with
 * title, sending organization, send date text, read flag and two ids. It implements Serializable
 * so it can go through Java serialization.
 */
package com.dalvomex.hap.fv.modules.message.business;

import java.io.Serializable;

//公告列表bean
public class AnnounceBean implements Serializable{
    private String annc_title;
    private String send_org_name;
    private String sended_dt;
    /**
     * AnnounceAdapter treats 1 as read and anything else, including the default 0, as unread.
     */
    private int isread;
    /**
     * Boxed Long, so both ids may be null; together with isread they are the query parameters of
     * queryAnnounceDetail.
     */
    private Long recanncid;
    private Long anncid;

    public String getAnnc_title() {
        return annc_title;
    }

    public void setAnnc_title(String annc_title) {
        this.annc_title = annc_title;
    }

    public String getSend_org_name() {
        return send_org_name;
    }

    public void setSend_org_name(String send_org_name) {
        this.send_org_name = send_org_name;
    }

    public String getSended_dt() {
        return sended_dt;
    }

    public void setSended_dt(String sended_dt) {
        this.sended_dt = sended_dt;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public Long getRecanncid() {
        return recanncid;
    }

    public void setRecanncid(Long recanncid) {
        this.recanncid = recanncid;
    }

    public Long getAnncid() {
        return anncid;
    }

    public void setAnncid(Long anncid) {
        this.anncid = anncid;
    }

}
