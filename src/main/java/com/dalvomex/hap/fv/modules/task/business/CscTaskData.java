/*
 * Adds a read-only int count to TaskData; it reads 0 until filled.
 */
package com.dalvomex.hap.fv.modules.task.business;

/**
 * 巡检任务汇总卡片：待办数量，标题与说明取自 TaskData。
 */
public class CscTaskData extends TaskData {

    private int count;

    public int getCount() {
        return count;
    }
}
