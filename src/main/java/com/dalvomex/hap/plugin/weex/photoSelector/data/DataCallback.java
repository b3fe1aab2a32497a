/*
 * Callback through which a consumer receives a list of media folders.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.data;

import com.dalvomex.hap.plugin.weex.photoSelector.entity.Folder;

import java.util.ArrayList;

/**
 * Data access callback
 * 数据访问回调接口
 */
public interface DataCallback {
    void onData(ArrayList<Folder> folders);
}
