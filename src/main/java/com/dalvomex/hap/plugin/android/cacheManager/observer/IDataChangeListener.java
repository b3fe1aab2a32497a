/*
 * Callback interface that receives a changed value together with its key.
 */
package com.dalvomex.hap.plugin.android.cacheManager.observer;

/**
 * Describe: 数据改变监听器
 */
public interface IDataChangeListener {
    void onDataChange(String key, String value);
}
