/*
 * Plain holder for one entry in the "more apps" list, filled through the constructor and read back
 * through getters.
 */
package com.dalvomex.hap.fv.modules.work.business;

/**
 * 更多应用实体类
 */
public class SimulationMoreBean {
    /**
     * Holds an Android resource id such as R.mipmap.app_technology, not image data.
     */
    private int image;//显示图片
    private String title;//标题
    /**
     * In MoreApplyActivity every entry is given the same short tagline here, shown with the title.
     */
    private String reinforcement;
    private String titleExplain;//标题下方解释说明

    public SimulationMoreBean(int image, String title, String reinforcement, String titleExplain) {
        this.image = image;
        this.title = title;
        this.reinforcement = reinforcement;
        this.titleExplain = titleExplain;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReinforcement() {
        return reinforcement;
    }

    public void setReinforcement(String reinforcement) {
        this.reinforcement = reinforcement;
    }

    public String getTitleExplain() {
        return titleExplain;
    }

    public void setTitleExplain(String titleExplain) {
        this.titleExplain = titleExplain;
    }
}
