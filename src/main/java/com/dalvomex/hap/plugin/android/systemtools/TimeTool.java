package com.dalvomex.hap.plugin.android.systemtools;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeTool {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 缓存的系统启动时间与服务器时间的时间差
     */
    private long differenceTime;
    /**
     * 标识是否已经从服务器获取到时间
     */
    private boolean isServerTime;

    private static TimeTool instance;

    private TimeTool() {
    }

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static TimeTool getInstance() {
        if (instance == null) {
            synchronized (TimeTool.class) {
                if (instance == null) {
                    instance = new TimeTool();
                }
            }
        }
        return instance;
    }

    // ==========================================
    // 与平台无关的基础操作
    // ==========================================

    /**
     * 根据时间字符串返回时间对象
     *
     * @param time    String 时间字符串
     * @param pattern String经过过的格式化方式
     * @return {@link Date}
     */
    public static Date parseTime(String time, String pattern) {
        SimpleDateFormat sdf;
        Date date;
        // Null, empty or unparseable input all yield the current time, never null or an exception.
        if (time == null || time.equals("")) {
            date = new Date();
        } else {
            try {
                // Parses in the device's default time zone.
                sdf = new SimpleDateFormat(pattern);
                date = sdf.parse(time);
            } catch (ParseException e) {
                date = new Date();
            }
        }
        return date;
    }

    /**
     * 根据时间数值返回时间对象
     *
     * @param time long 时间数值
     * @return {@link Date}
     */
    public static Date parseTime(long time) {
        Date date;
        date = new Date();
        date.setTime(time);
        return date;
    }

    /**
     * 根据时间字符串返回时间对象
     * <p>默认的时间格式：yyyy-MM-dd HH:mm:ss</p>
     *
     * @param time String 时间字符串
     * @return {@link Date}
     */
    public static Date parseTime(String time) {
        return parseTime(time, DEFAULT_PATTERN);
    }

    /**
     * 根据时间返回格式化的时间字符串
     *
     * @param time    Date 时间
     * @param pattern String 时间格式
     * @return <b>时间字符串</b>
     */
    public static String formatTime(Date time, String pattern) {
        SimpleDateFormat sdf;
        Date date;
        String result;
        // A null date formats the current time, in the device's default zone.
        date = time == null ? new Date() : time;
        sdf = new SimpleDateFormat(pattern);
        result = sdf.format(date);
        return result;
    }

    /**
     * 根据时间戳返回格式化的时间字符串
     *
     * @param time    long 时间戳
     * @param pattern String 时间格式
     * @return <b>时间字符串</b>
     */
    public static String formatTime(long time, String pattern) {
        Date date;
        String result;
        SimpleDateFormat sdf;
        date = new Date();
        date.setTime(time);
        sdf = new SimpleDateFormat(pattern);
        // Unlike the Date overload, this always formats in Asia/Shanghai whatever the device zone.
        // For example, 0 gives "1970-01-01 08:00:00".
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        result = sdf.format(date);
        return result;
    }

    /**
     * 根据时间返回格式化的时间字符串
     * <p>默认的时间格式：yyyy-MM-dd HH:mm:ss</p>
     *
     * @param time Date 时间
     * @return <b>时间字符串</b>
     */
    public static String formatTime(Date time) {
        return formatTime(time, DEFAULT_PATTERN);
    }

    /**
     * 根据时间戳返回格式化的时间字符串
     * <p>默认的时间格式：yyyy-MM-dd HH:mm:ss</p>
     *
     * @param time long 时间戳
     * @return <b>时间字符串</b>
     */
    public static String formatTime(long time) {
        return formatTime(time, DEFAULT_PATTERN);
    }

    /**
     * 返回当前的服务时间
     *
     * @return 服务器时间
     */
    public synchronized long getServiceTime() {
        // Until initServerTime is called, this is the device wall clock.
        if (!isServerTime) {
            return System.currentTimeMillis();
        } else {
            // elapsedRealtime counts from boot, including sleep, and ignores clock changes. Adding
            // the stored offset keeps tracking server time if the user changes the device clock.
            return differenceTime + SystemClock.elapsedRealtime();
        }
    }

    /**
     * 初始化服务器时间
     *
     * @param lastServiceTime long 上次缓存的服务时间
     */
    public synchronized void initServerTime(long lastServiceTime) {
        // Example: server time 1,000,000 at elapsedRealtime 400 gives an offset of 999,600. At
        // elapsedRealtime 1,400, getServiceTime returns 1,001,000.
        differenceTime = lastServiceTime - SystemClock.elapsedRealtime();
        isServerTime = true;
    }

    /**
     * 初始化服务器时间
     *
     * @param lastServiceTime String 上次缓存的服务时间
     * @param pattern         时间格式
     */
    public synchronized void initServerTime(String lastServiceTime, String pattern) {
        // An empty or unparseable string falls back to the current device time, so the offset then
        // tracks local time.
        long serviceTime = parseTime(lastServiceTime, pattern).getTime();
        initServerTime(serviceTime);
    }
}
