/*
 * Common base for selector rows; each subclass returns its fixed type code from getType, as User
 * returns 2.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

import java.io.Serializable;

/**
 * 选择器列表中一行的基类：机构(1)、用户(2)、全选(3)。
 */
public abstract class SuperEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract int getType();
}
