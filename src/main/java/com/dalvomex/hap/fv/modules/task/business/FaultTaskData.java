/*
 * Adds a read-only int count to TaskData, which is 0 when unset.
 */
package com.dalvomex.hap.fv.modules.task.business;

/**
 * 异常数据汇总卡片：待办数量，标题与说明取自 TaskData。
 */
public class FaultTaskData extends TaskData {

    private int count;

    public int getCount() {
        return count;
    }
}
