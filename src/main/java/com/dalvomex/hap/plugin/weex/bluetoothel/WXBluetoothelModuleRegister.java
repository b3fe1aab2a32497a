/*
 * Registers WXBluetoothelModule with the Weex engine under the JS name "bluetoothLE"; a
 * WXException from registration is caught and only logged.
 */
package com.dalvomex.hap.plugin.weex.bluetoothel;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXBluetoothelModuleRegister {
  private static final String WXPLUGIN_NAME = "bluetoothLE";

  public static void register() {
      try {
          WXSDKEngine.registerModule(WXPLUGIN_NAME, WXBluetoothelModule.class);
      } catch (WXException e) {
          WXLogUtils.e("[WXNfcModuleRegister] register:", e);
      }
  }

}
