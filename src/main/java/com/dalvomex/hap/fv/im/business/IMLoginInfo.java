/*
 * Serializable holder for the IM uuid and token that the getIMLoginInfo endpoint in IMInterface
 * returns inside ResultData.
 */
package com.dalvomex.hap.fv.im.business;

import java.io.Serializable;

public class IMLoginInfo implements Serializable{
    private String im_uuid;
    private String im_token;

    public String getIm_uuid() {
        return im_uuid;
    }

    public void setIm_uuid(String im_uuid) {
        this.im_uuid = im_uuid;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }
}
