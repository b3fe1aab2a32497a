/*
 * Registers BDLocModule with the Weex engine as the JS module "bdLoc", logging any WXException
 * raised during registration instead of throwing it.
 */
package com.dalvomex.hap.plugin.weex.bdLoc;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class BDLocModuleRegister {
  private static final String WXPLUGIN_NAME = "bdLoc";

  public static void register() {
      try {
          WXSDKEngine.registerModule(WXPLUGIN_NAME, BDLocModule.class);
      } catch (WXException e) {
          WXLogUtils.e("[WXNfcModuleRegister] register:", e);
      }
  }

}
