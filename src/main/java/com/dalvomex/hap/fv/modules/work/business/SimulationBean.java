package com.dalvomex.hap.fv.modules.work.business;

/**
 * One app tile of the Work board, read from the assets common-app-data.json and
 * industry-app-data.json: its codes, name, picture (an asset URL in imagePath, or a resource in
 * image) and whether it is enabled and bought.
 */
public class SimulationBean {

    private String uniqueCode;
    private String productCode;
    private String moduleCode;
    private String functionCode;
    private String name;
    private String imagePath;
    private int image;
    private boolean enable;
    private boolean buy;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }
}
