package com.dalvomex.hap.plugin.android.bdLoc;

import com.baidu.location.BDLocation;

/**
 * A periodic location task of BDLoc: gets a fix every period milliseconds.
 */
public abstract class TimerLocTask {

    private int period;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /** Called with the task's id for each fix. */
    public abstract void callBack(String id, BDLocation location);
}
