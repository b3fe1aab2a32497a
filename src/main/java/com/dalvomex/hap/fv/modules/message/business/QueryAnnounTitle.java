/*
 * Holds the announcement title and read flag returned by queryAnnounce.
 */
package com.dalvomex.hap.fv.modules.message.business;

//公告首页bean
public class QueryAnnounTitle {

    String annc_title;
    /**
     * Integer rather than int, so a missing flag stays null instead of 0.
     */
    Integer isread;

    public String getAnnc_title() {
        return annc_title;
    }

    public void setAnnc_title(String annc_title) {
        this.annc_title = annc_title;
    }

    public Integer getIsread() {
        return isread;
    }

    public void setIsread(Integer isread) {
        this.isread = isread;
    }


}
