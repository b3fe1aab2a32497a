/*
 * Holds one announcement's detail as returned by queryAnnounceDetail: title, sending organization,
 * send date, content and a list of attachments. The nested AttachBean carries an attachment's
 * name, the three values getBaseImage takes as query parameters, and a base64 thumbnail that
 * GridAdapter and HorizontalAdapter decode for display. Both classes are Serializable.
 */
package com.dalvomex.hap.fv.modules.message.business;

import java.io.Serializable;
import java.util.List;

//公告详情bean
public class AnnounceDetailBean  implements Serializable{

    private String annc_title;
    private String send_org_name;
    private String sended_dt;
    private String annc_content;

    /**
     * Stays null when never set; GridAdapter and HorizontalAdapter call size() on the list they
     * get, so pass them an empty list instead of null.
     */
    private List<AttachBean> attach;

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

    public String getAnnc_content() {
        return annc_content;
    }

    public void setAnnc_content(String annc_content) {
        this.annc_content = annc_content;
    }

    public List<AttachBean> getAttach() {
        return attach;
    }

    public void setAttach(List<AttachBean> attach) {
        this.attach = attach;
    }

    public static class AttachBean implements Serializable{
        private String att_d_name;
        /**
         * attachdataid, att_d_uuid and record_created_dt match getBaseImage's three parameters;
         * that call takes an Integer id, so this Long has to be converted first.
         */
        private Long attachdataid;
        private String att_d_uuid;
        private String record_created_dt;
        /**
         * Base64 text passed to ImageUtil.base64ToBitmap by both attachment adapters.
         */
        private String thumbnail_str;
        public String getAtt_d_name() {
            return att_d_name;
        }

        public void setAtt_d_name(String att_d_name) {
            this.att_d_name = att_d_name;
        }

        public Long getAttachdataid() {
            return attachdataid;
        }

        public void setAttachdataid(Long attachdataid) {
            this.attachdataid = attachdataid;
        }

        public String getAtt_d_uuid() {
            return att_d_uuid;
        }

        public void setAtt_d_uuid(String att_d_uuid) {
            this.att_d_uuid = att_d_uuid;
        }

        public String getRecord_created_dt() {
            return record_created_dt;
        }

        public void setRecord_created_dt(String record_created_dt) {
            this.record_created_dt = record_created_dt;
        }

        public String getThumbnail_str() {
            return thumbnail_str;
        }

        public void setThumbnail_str(String thumbnail_str) {
            this.thumbnail_str = thumbnail_str;
        }

    }

}
