/*
 * Holds one enterprise entry as a name, a corporate ID and a boolean flag, with getters and
 * setters for each. The constructor sets all three at once, and only the flag, ID and name can
 * change afterwards through the setters.
 */
package com.dalvomex.hap.fv.modules.mine.bean;

/**
 * 描述: 企业的列表
 */

public class MineEnterPriseBean {
    private String enterprise;
    private String corporateID;
    private boolean flag;

    /**
     * Stores the arguments exactly as given, with no null or format checks.
     */
    public MineEnterPriseBean(String enterprise, String corporateID, boolean flag) {
        this.enterprise = enterprise;
        this.corporateID = corporateID;
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getCorporateID() {
        return corporateID;
    }

    public void setCorporateID(String corporateID) {
        this.corporateID = corporateID;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }
}
