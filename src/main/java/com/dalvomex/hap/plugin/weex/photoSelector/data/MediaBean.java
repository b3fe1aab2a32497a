/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.data;

public class MediaBean {
}
