/*
 * Receives the list of media items picked in the multiple-image gallery.
 */
package com.dalvomex.hap.plugin.android.photoSelector;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

public interface MultiSelectorCallback {
    void onComplite(List<MediaBean> result);
}
