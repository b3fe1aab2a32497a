/*
 * Receives the original file path of the single image picked in the gallery.
 */
package com.dalvomex.hap.plugin.android.photoSelector;

public interface RadioSelectorCallback {
    void onComplite(String path);
}
