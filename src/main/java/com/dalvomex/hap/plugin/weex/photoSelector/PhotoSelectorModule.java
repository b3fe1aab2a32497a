/*
 * Declares an empty Weex module with no JS methods.
 */
package com.dalvomex.hap.plugin.weex.photoSelector;

import com.taobao.weex.common.WXModule;

public class PhotoSelectorModule extends WXModule {

}
