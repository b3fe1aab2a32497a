package com.dalvomex.hap.fv.common.ui.activity;

/**
 * EventBus event naming the module (a Weex page's module code) the user is working in.
 */
public class ModuleEvent {

    private final String module;

    public ModuleEvent(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }
}
