package com.dalvomex.hap.fv.weex.modules;

import com.dalvomex.hap.fv.common.ui.activity.ModuleEvent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import org.greenrobot.eventbus.EventBus;

/**
 * App events from the pages to native code.
 */
public class HapWXAppModule extends WXModule {

    /**
     * 当前业务模块（如 csc_m），退出登录时移除它的提醒
     */
    @JSMethod
    public void moduleEvent(String module) {
        EventBus.getDefault().postSticky(new ModuleEvent(module));
    }
}
