/*
 * Initializes the Weex engine with an image adapter and the JS exception adapter, then registers
 * the app's business modules, the embed component and each plugin's modules and components. All
 * registration runs inside one try block, so a WXException from any step skips every registration
 * after it; that error is posted to Bugly and logged.
 */
package com.dalvomex.hap.fv.weex;

import android.app.Application;

import com.dalvomex.hap.common.weex.ImageAdapter;
import com.dalvomex.hap.fv.weex.modules.HapWXAppModule;
import com.dalvomex.hap.fv.weex.modules.HapWXEmbed;
import com.dalvomex.hap.fv.weex.modules.HapWXNavigatorModule;
import com.dalvomex.hap.fv.weex.modules.WXAlarmModule;
import com.dalvomex.hap.fv.weex.modules.WXBDLocBusiness;
import com.dalvomex.hap.fv.weex.modules.WXBuglyModule;
import com.dalvomex.hap.plugin.todaystep.lib.weex.TodayStepModuleRegister;
import com.dalvomex.hap.plugin.weex.actionsheet.WXActionSheetModuleRegister;
import com.dalvomex.hap.plugin.weex.bdLoc.BDLocModuleRegister;
import com.dalvomex.hap.plugin.weex.bluetoothel.WXBluetoothelModuleRegister;
import com.dalvomex.hap.plugin.weex.cameraKit2.CameraKit2ModuleRegister;
import com.dalvomex.hap.plugin.weex.datewindow.WXDateWindowModuleRegister;
import com.dalvomex.hap.plugin.weex.filetransfer.WXFileTransferModuleRegister;
import com.dalvomex.hap.plugin.weex.nfc.WXNfcModuleRegister;
import com.dalvomex.hap.plugin.weex.pdfview.WXPdfViewComponentRegister;
import com.dalvomex.hap.plugin.weex.personSelector.PersonSelectorModuleRegister;
import com.dalvomex.hap.plugin.weex.photoSelector.PhotoSelectorModuleRegister;
import com.dalvomex.hap.plugin.weex.signPad.WXSignPadComponentRegister;
import com.dalvomex.hap.plugin.weex.sqlitekit.SqLiteKitModuleRegister;
import com.dalvomex.hap.plugin.weex.systemtools.SystemToolsRegister;
import com.dalvomex.hap.plugin.weex.uiKit.UIKitModuleRegister;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class WXSDKRegister {


    public  static void init(Application application) {
        /**
         * 框架初始化
         */
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setJSExceptionAdapter(new WXJSExceptionAdapter())
                .build();
        // Registration follows initialization; the first argument of each registerModule call is
        // the name a Weex page uses to request that module.
        WXSDKEngine.initialize(application, config);
        try {
            //业务module注册
            WXSDKEngine.registerModule("navigator", HapWXNavigatorModule.class);
            WXSDKEngine.registerModule("hapEvent", HapWXAppModule.class);
            WXSDKEngine.registerModule("bugly", WXBuglyModule.class);
            WXSDKEngine.registerModule("bdLocBusiness", WXBDLocBusiness.class);
            WXSDKEngine.registerModule("alarm", WXAlarmModule.class);
            //业务组件注册
            WXSDKEngine.registerComponent("embed", HapWXEmbed.class, true);
            //UiKit
            UIKitModuleRegister.register();
            //数据库
            SqLiteKitModuleRegister.register();
            //actionsheet
            WXActionSheetModuleRegister.register();
            //baidukit
            BDLocModuleRegister.register();
            //bluetoothel
            WXBluetoothelModuleRegister.register();
            //NFC
            WXNfcModuleRegister.register();
            //systemtools
            SystemToolsRegister.register();
            //cameraKit2
            CameraKit2ModuleRegister.register();
            //文件传输
            WXFileTransferModuleRegister.register();
            WXDateWindowModuleRegister.register();
            PhotoSelectorModuleRegister.register();
            //人员选取
            PersonSelectorModuleRegister.register();
            //手写签名
            WXSignPadComponentRegister.register();
            //步数统计
            TodayStepModuleRegister.register();
            //PDF转图片显示
            WXPdfViewComponentRegister.register();

        } catch (WXException e) {
            // Posted as a caught exception, so startup goes on with whatever was registered before
            // the failure.
            CrashReport.postCatchedException(e);
            WXLogUtils.e("[WXSDKRegister] init:",e);
        }

    }
}
