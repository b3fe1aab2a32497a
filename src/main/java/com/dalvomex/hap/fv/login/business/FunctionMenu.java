/*
 * Serializable tree node: each menu item holds a code, a name and a list of child items of the
 * same type, so menus nest to any depth.
 */
package com.dalvomex.hap.fv.login.business;

import java.io.Serializable;
import java.util.List;

/**
 * 功能菜单：一个菜单项与它的子菜单（例如 work -> common_app / industry_app -> 应用）。
 */
public class FunctionMenu implements Serializable {

    private String uniquecode;
    private String name;
    private List<FunctionMenu> children;

    public String getUniquecode() {
        return uniquecode;
    }

    public List<FunctionMenu> getChildren() {
        return children;
    }
}
