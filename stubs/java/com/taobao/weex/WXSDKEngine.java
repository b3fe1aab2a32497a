/*
 * Stand-in for the Weex SDK's engine (not served): keeps the adapters and the modules and components
 * registered by name; a later registration under a name replaces the earlier one.
 */
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new ConcurrentHashMap<>();
    static InitConfig sConfig;

    /** A module that frees what it holds when its page is destroyed. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }

    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(name) || moduleClass == null) {
            throw new WXException("registerModule: name and class are required");
        }
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        return registerComponent(type, clazz, false);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz, boolean appendTree)
            throws WXException {
        if (TextUtils.isEmpty(type) || clazz == null) {
            throw new WXException("registerComponent: type and class are required");
        }
        COMPONENTS.put(type, clazz);
        return true;
    }

    /** The module class registered under name, or null. */
    public static Class<? extends WXModule> getModuleClass(String name) {
        return MODULES.get(name);
    }

    /** The component class registered under type, or null. */
    public static Class<? extends WXComponent> getComponentClass(String type) {
        return COMPONENTS.get(type);
    }
}
