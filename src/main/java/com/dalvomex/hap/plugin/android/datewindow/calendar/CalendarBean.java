/*
 * Holds one calendar cell's date; the constructor leaves mothFlag at 0, so whoever creates the
 * cell must set it.
 */
package com.dalvomex.hap.plugin.android.datewindow.calendar;

/**
 * 日历的一格：年、月（moth，1-12）、日；mothFlag 为 0 是本月，-1 上月，1 下月。
 */
public class CalendarBean {
    public int year;
    public int moth;
    public int day;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }
}
