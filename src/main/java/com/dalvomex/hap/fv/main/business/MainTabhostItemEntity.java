/*
 * Mutable description of one bottom tab, filled through setters. fragmentClass is a Class<?>, so
 * nothing at compile time checks that the class given is a Fragment.
 */
package com.dalvomex.hap.fv.main.business;

/**
 * 主界面底部导航的一项：图标、标题与对应的 Fragment。
 */
public class MainTabhostItemEntity {

    private int imageID;
    private String title;
    private Class<?> fragmentClass;

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
