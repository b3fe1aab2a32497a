package com.dalvomex.hap.fv.modules.task.networkmonitor;

/**
 * 网络监听
 */

public interface NetEvent {
    /**
     * 监听网络状态
     */
    void onNetChange(int netState);
}
