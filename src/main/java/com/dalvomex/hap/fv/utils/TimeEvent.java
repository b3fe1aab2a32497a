package com.dalvomex.hap.fv.utils;

/**
 * EventBus event of the SMS resend countdown: the seconds left.
 */
public class TimeEvent {

    private final int time;

    public TimeEvent(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
