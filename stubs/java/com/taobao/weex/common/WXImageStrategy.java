/* Stand-in for the Weex SDK (not served): the image loading options handed to the image adapter. */
package com.taobao.weex.common;

public class WXImageStrategy {
}
