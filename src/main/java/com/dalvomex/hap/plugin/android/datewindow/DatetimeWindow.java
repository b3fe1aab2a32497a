/*
 * Shows a dialog at the bottom of the screen that lets the user pick a date, a month, a time, or a
 * date and time, then passes the chosen value as a string to a DateChooseInterface callback. The
 * constructor runs three steps in order. initCommon turns the "theme", "datestyle" and "val"
 * options into show flags and the year-to-second fields. initView inflates the layout and builds
 * either a calendar grid or year/month/day wheels, then looks up the hour and minute wheels, which
 * initData fills. Wheel listeners write each picked item back into the fields and redraw the date
 * and time tab labels. On confirm, the result is built from those label texts and the dialog
 * closes.
 */
package com.dalvomex.hap.plugin.android.datewindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.datewindow.calendar.CaledarAdapter;
import com.dalvomex.hap.plugin.android.datewindow.calendar.CalendarBean;
import com.dalvomex.hap.plugin.android.datewindow.calendar.CalendarDateView;
import com.dalvomex.hap.plugin.android.datewindow.calendar.CalendarView;
import com.dalvomex.hap.plugin.android.datewindow.widget.OnWheelChangedListener;
import com.dalvomex.hap.plugin.android.datewindow.widget.OnWheelScrollListener;
import com.dalvomex.hap.plugin.android.datewindow.widget.WheelView;
import com.dalvomex.hap.plugin.android.datewindow.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the dialog and the click listener for the date tab, the time tab and the confirm
 * button, all registered in initView.
 */
public class DatetimeWindow extends Dialog implements View.OnClickListener {

    /**
     * Passed as the maxsize and minsize arguments of every wheel adapter built in this class.
     */
    private final int MAX_TEXT_SIZE = 24;
    private final int MIN_TEXT_SIZE = 20;

    private final Context context;
    /**
     * Never null after the constructor, because a null map is replaced by an empty one, so each
     * options.get below returns null for an unset key instead of failing.
     */
    private final Map<String, Object> options;
    private final DateChooseInterface dateChooseInterface;
    /**
     * Set to this same dialog in the constructor; the show and dismiss helpers act through this
     * reference.
     */
    private Dialog dialog;
    private TextView dateText;
    private LinearLayout dateTextLine;
    private TextView timeText;
    private LinearLayout timeTextLine;
    private TextView sureText;
    private LinearLayout llDate;
    private LinearLayout llTime;

    private CalendarDateView mCalendarDateView;
    /**
     * Backing lists for the wheels. Each listener turns a wheel's current index back into a number
     * by parsing the entry at that index, so the list order must match the wheel order.
     */
    private ArrayList<String> arry_year = new ArrayList<String>();
    private ArrayList<String> arry_month = new ArrayList<String>();
    private ArrayList<String> arry_hour = new ArrayList<String>();
    private ArrayList<String> arry_minutes = new ArrayList<String>();
    private ArrayList<String> arry_second = new ArrayList<String>();
    private ArrayList<String> arry_day = new ArrayList<String>();

    /**
     * Values matched against the "datestyle" and "theme" options. A missing theme behaves like
     * datetime and turns on the date, day, time and calendar flags.
     */
    private static final String DATESTYLE_S = "scroll";
    private static final String DATESTYLE_C = "calendar";
    private static final String THEME_DATE = "date";
    private static final String THEME_MONTH = "month";
    private static final String THEME_DATETIME = "datetime";
    private static final String THEME_TIME = "time";
    /**
     * Number of rows each wheel shows at once.
     */
    private static final int ITEM_LEN = 6;

    /**
     * Current selection, seeded from the clock and overridden by the "val" option. Month runs 1 to
     * 12, unlike Calendar.MONTH, and hour uses the 24-hour clock.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minites;
    private int second;

    /**
     * Set once in initCommon from the theme. The month theme shows the date tab without a day, the
     * time theme shows only the time tab, and calendar mode applies only to the date and datetime
     * themes.
     */
    private boolean showDate;
    private boolean showDay;
    private boolean showTime;
    private boolean showCalendar;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView hourWheelView;
    private WheelView minutesWheelView;
    private WheelView dayWheelView;
    /**
     * Stays 0 until a tab is chosen, is 1 while the date panel is visible and 2 while the time
     * panel is visible; onClick uses it to skip redrawing a tab that is already active.
     */
    private int showFlag = 0;

    /**
     * The three init calls must stay in this order: initView reads the flags and fields that
     * initCommon sets, and initData fills wheels that initView looked up.
     */
    public DatetimeWindow(Context context, Map<String, Object> options, DateChooseInterface dateChooseInterface) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.options = options == null ? new HashMap<String, Object>() : options;
        this.dateChooseInterface = dateChooseInterface;
        this.dialog = this;
        initCommon();
        initView();
        initData();
    }

    /**
     * 初始化支持数据
     */
    private void initCommon() {
        // Defaults come from the current local time; Calendar.MONTH counts from 0, hence the plus
        // one.
        Calendar nowCalendar = Calendar.getInstance();
        year = nowCalendar.get(Calendar.YEAR);
        month = nowCalendar.get(Calendar.MONTH) + 1;
        day = nowCalendar.get(Calendar.DAY_OF_MONTH);
        hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        minites = nowCalendar.get(Calendar.MINUTE);
        second = nowCalendar.get(Calendar.SECOND);
        // The theme option is cast to String, so a value of any other type throws
        // ClassCastException here.
        String theme = (String) options.get("theme");
        showDate = (theme == null || THEME_DATE.equals(theme) || THEME_DATETIME.equals(theme) || THEME_MONTH
                .equals(theme));
        showDay = (theme == null || THEME_DATE.equals(theme) || THEME_DATETIME.equals(theme));
        showTime = (theme == null || THEME_TIME.equals(theme) || THEME_DATETIME.equals(theme));
        // Calendar mode is the default for the date and datetime themes, and only datestyle
        // "scroll" switches them to wheels. The month theme always uses wheels because it has no
        // day to pick.
        showCalendar = (theme == null || THEME_DATE.equals(theme) || THEME_DATETIME.equals(theme)) && !DATESTYLE_S
                .equals(options.get("datestyle"));
        String val = (String) options.get("val");
        if (val != null) {
            // The regex splits on a space, a hyphen or a colon, so a full "year-month-day
            // hour:minute:second" value gives six parts and "hour:minute:second" gives three. Each
            // part goes through Integer.parseInt, which throws NumberFormatException on anything
            // that is not an integer.
            String[] arr = val.split(" |-|:");
            int len = arr.length;
            // Two parts are always read as year and month. Three parts are read as a date or as a
            // time only when the theme says which; with any other theme or part count, the clock
            // defaults stay.
            if (len == 2) {
                year = Integer.parseInt(arr[0]);
                month = Integer.parseInt(arr[1]);
            } else if (len == 3 && THEME_DATE.equals(theme)) {
                year = Integer.parseInt(arr[0]);
                month = Integer.parseInt(arr[1]);
                day = Integer.parseInt(arr[2]);
            } else if (len == 3 && THEME_TIME.equals(theme)) {
                hour = Integer.parseInt(arr[0]);
                minites = Integer.parseInt(arr[1]);
                second = Integer.parseInt(arr[2]);
            } else if (len == 6) {
                year = Integer.parseInt(arr[0]);
                month = Integer.parseInt(arr[1]);
                day = Integer.parseInt(arr[2]);
                hour = Integer.parseInt(arr[3]);
                minites = Integer.parseInt(arr[4]);
                second = Integer.parseInt(arr[5]);
            }
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
        dialog.setContentView(view);
        Window dialogWindow = getWindow();
        // Anchors the window to the bottom edge and stretches it to the full display width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);

        // The date tab strip is looked up even when dates are hidden, because the time-only branch
        // below needs it in order to hide it.
        dateTextLine = (LinearLayout) view.findViewById(R.id.datebtnlin);
        if (showDate) {
            dateText = (TextView) view.findViewById(R.id.datebtn);
            dateText.setTextColor(context.getResources().getColor(R.color.gra_88888));
            dateTextLine.setBackground(dateTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel));
            dateText.setVisibility(View.VISIBLE);
            // Whenever dates are shown, the date tab starts active, so in datetime mode the time
            // panel starts hidden.
            showFlag = 1;
            if (showCalendar) {
                initCalendarDate(view);
                llDate = (LinearLayout) view.findViewById(R.id.date_llout_calendar);
                llDate.setVisibility(View.VISIBLE);
            } else {
                initScrollDate(view);
                llDate = (LinearLayout) view.findViewById(R.id.date_llout);
                llDate.setVisibility(View.VISIBLE);
            }
            dateText.setOnClickListener(this);
        }
        if (showTime) {
            timeTextLine = (LinearLayout) view.findViewById(R.id.timebtnlin);
            timeText = (TextView) view.findViewById(R.id.timebtn);
            timeText.setVisibility(View.VISIBLE);
            hourWheelView = (WheelView) view.findViewById(R.id.hour);
            minutesWheelView = (WheelView) view.findViewById(R.id.nimute);
            llTime = (LinearLayout) view.findViewById(R.id.time_llout);
            // The time tab starts active only in time-only mode; it then hides the date tab strip,
            // marks the time strip as selected and shows the time panel.
            if (1 != showFlag) {
                showFlag = 2;
                timeText.setTextColor(context.getResources().getColor(R.color.gra_88888));
                dateTextLine.setVisibility(View.GONE);
                timeTextLine.setBackground(timeTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel));
                llTime.setVisibility(View.VISIBLE);
            }
            timeText.setOnClickListener(this);
            // Fills the time label from the hour and minites fields before initData builds the
            // hour and minute wheels.
            refreshShowTime();
        }
        sureText = (TextView) view.findViewById(R.id.surebtn);
        sureText.setOnClickListener(this);
    }

    /**
     * 初始化年月日
     *
     * @param view
     */
    private void initScrollDate(View view) {
        yearWheelView = (WheelView) view.findViewById(R.id.year);
        monthWheelView = (WheelView) view.findViewById(R.id.month);
        dayWheelView = (WheelView) view.findViewById(R.id.day);
        // For the month theme, the day wheel's container is hidden and the year and month
        // containers get new margins so the two wheels fill the space. The casts require the first
        // three children of each container to use margin layout params. For example, 83 dp at
        // density 2.0 becomes 166.5, which truncates to 166 pixels.
        if (!showDay) {
            ((RelativeLayout) dayWheelView.getParent()).setVisibility(View.GONE);
            int marLine = dip2px(context, 83);
            int marview = dip2px(context, 85);
            int marviewTop = dip2px(context, 132);
            int marviewTopB = dip2px(context, 188);
            RelativeLayout rYear = (RelativeLayout) yearWheelView.getParent();
            ((ViewGroup.MarginLayoutParams) rYear.getChildAt(0).getLayoutParams()).setMargins(marview, marviewTop, 0, 0);
            ((ViewGroup.MarginLayoutParams) rYear.getChildAt(1).getLayoutParams()).setMargins(marLine, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) rYear.getChildAt(2).getLayoutParams()).setMargins(marview, marviewTopB, 0, 0);

            RelativeLayout rMonth = (RelativeLayout) monthWheelView.getParent();
            ((ViewGroup.MarginLayoutParams) rMonth.getChildAt(0).getLayoutParams()).setMargins(0, marviewTop, marview, 0);
            ((ViewGroup.MarginLayoutParams) rMonth.getChildAt(1).getLayoutParams()).setMargins(0, 0, marLine, 0);
            ((ViewGroup.MarginLayoutParams) rMonth.getChildAt(2).getLayoutParams()).setMargins(0, marviewTopB, marview, 0);
        }
        // The label is drawn from the fields first. initDay needs year and month already in place,
        // and listeners are added only after every wheel has its adapter and starting item.
        refreshShowDate();
        initYear();
        initMonth();
        initDay();
        initDateListener();
    }

    /**
     * 初始化日历控件
     *
     * @param view
     */
    private void initCalendarDate(View view) {
        mCalendarDateView = (CalendarDateView) view.findViewById(R.id.calendarDateView);
        // The adapter draws each CalendarBean into a cell and reuses convertView when one is
        // given; the int array passes the starting year, month and day.
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                    // systemDip2px multiplies by the system display density, so at density 2.0 the cell
                    // is 48 * 2.0 + 0.5, which truncates to 96 pixels.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(systemDip2px(48), systemDip2px(48));
                    convertView.setLayoutParams(params);
                }
                TextView view = (TextView) convertView.findViewById(R.id.text);
                String d;
                // On the first day of each month the cell shows the month number followed by 月
                // instead of 1, which marks month boundaries in the grid.
                if (bean.day == 1) {
                    d = bean.moth + "月";
                } else {
                    d = "" + bean.day;
                }
                view.setText(d);
                // A nonzero mothFlag gets the grey color. Otherwise the cell whose day and month
                // match the selected fields is highlighted; the year is not compared.
                if (bean.mothFlag != 0) {
                    view.setTextColor(context.getResources().getColor(R.color.gra_88888));
                } else if (bean.day == day && bean.moth == month) {
                    view.setTextColor(context.getResources().getColor(R.color.yellow_ff9));
                } else {
                    view.setTextColor(context.getResources().getColor(R.color.black));
                }
                return convertView;
            }
        }, new int[]{year, month, day});
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, CalendarBean bean) {
                // A tapped cell writes straight into the date label and does not update the year,
                // month and day fields. Because the result is read from this label, the tapped
                // date is what gets returned.
                dateText.setText(bean.year + "-" + getDisPlayNumber(bean.moth) + "-" + getDisPlayNumber(bean.day));
            }
        });
        refreshShowDate();
    }

    /**
     * 自动在前面补0
     *
     * @param num
     * @return
     */
    private String getDisPlayNumber(int num) {
        if (num < 10) return "0" + num;
        return "" + num;
    }

    /**
     * 初始化
     */
    private void initData() {
        // The hour and minute wheels are looked up only when showTime is true, so they are filled
        // only then.
        if (showTime) {
            initHour();
            initMinutes();
            initTimeListener();
        }
    }

    /**
     * 添加时间变化监听
     */
    private void initTimeListener() {
        hourWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The hour is parsed from the list entry at the wheel's current item rather than
                // taken from newValue.
                hour = Integer.parseInt(arry_hour.get(wheel.getCurrentItem()));
                refreshShowTime();
            }
        });
        minutesWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minites = Integer.parseInt(arry_minutes.get(wheel.getCurrentItem()));
                refreshShowTime();
            }
        });
    }

    /**
     * 添加日期变化监听
     */
    private void initDateListener() {
        yearWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A year change rebuilds the day list at once, because February's length depends
                // on whether the year is a leap year.
                year = Integer.parseInt(arry_year.get(wheel.getCurrentItem()));
                initDay();
                refreshShowDate();
            }
        });
        monthWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                month = Integer.parseInt(arry_month.get(wheel.getCurrentItem()));
                refreshShowDate();
            }
        });
        // A month change only updates the field and the label; the day list is rebuilt here once
        // scrolling stops, so its length follows the month the wheel settles on.
        monthWheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                initDay();
            }
        });
        dayWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day = Integer.parseInt(arry_day.get(wheel.getCurrentItem()));
                refreshShowDate();
            }
        });
    }

    /**
     * 重新显示日期滚动
     */
    private void refreshShowDate() {
        // Builds year-MM, or year-MM-dd when showDay is set, with zero padding; month 3 and day 9
        // give "-03-09" after the year. This label text is what strTimeToDateFormat returns.
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        sb.append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        if (showDay) {
            sb.append("-");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day);
        }
        dateText.setText(sb.toString());
    }

    /**
     * 重新显示时间
     */
    private void refreshShowTime() {
        // Produces HH:mm from the hour and minites fields, so 9 and 5 give "09:05". Seconds are
        // left out here and added as ":00" when the result is built.
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minites < 10) {
            sb.append("0");
        }
        sb.append(minites);
        timeText.setText(sb.toString());
    }

    /**
     * 初始化年
     */
    private void initYear() {
        arry_year.clear();
        // By default the range runs from three years before to five years after the selected year,
        // nine entries in all. The beginyear and endyear options override either end and must hold
        // Integer values to pass the int cast.
        int beginYear = year - 3;
        if (this.options.get("beginyear") != null) {
            beginYear = (int) this.options.get("beginyear");
        }
        int endYear = year + 5;
        if (this.options.get("endyear") != null) {
            endYear = (int) this.options.get("endyear");
        }
        // If the selected year falls outside the range, nowYearId stays 0 and the first year is
        // selected; if the start is after the end, the list is empty.
        int nowYearId = 0;
        for (; beginYear <= endYear; beginYear++) {
            arry_year.add("" + beginYear);
            if (year == beginYear) {
                nowYearId = arry_year.size() - 1;
            }
        }

        CalendarTextAdapter yearAdapter = new CalendarTextAdapter(context, arry_year, nowYearId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        yearWheelView.setVisibleItems(ITEM_LEN);
        yearWheelView.setViewAdapter(yearAdapter);
        yearWheelView.setCurrentItem(nowYearId);
    }

    /**
     * 初始化月
     */
    private void initMonth() {
        arry_month.clear();
        int nowMonthId = 0;
        // Entries run 01 to 12, so a month's index is its value minus one.
        for (int beginMonth = 1; beginMonth < 13; beginMonth++) {
            String s = (beginMonth < 10) ? "0" : "";
            arry_month.add(s + beginMonth);
            if (month == beginMonth) {
                nowMonthId = arry_month.size() - 1;
            }
        }
        CalendarTextAdapter monthAdapter = new CalendarTextAdapter(context, arry_month, nowMonthId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        monthWheelView.setVisibleItems(ITEM_LEN);
        monthWheelView.setViewAdapter(monthAdapter);
        monthWheelView.setCurrentItem(nowMonthId);
    }

    /**
     * 初始化天
     */
    private void initDay() {
        arry_day.clear();
        // Starts at 31, which the default branch keeps for a month outside 1 to 12. February in a
        // leap year gets 29 entries.
        int endDay = 31;
        switch (month) {
            case 2:
                if (isRunNian(year)) {
                    endDay = 29;
                } else {
                    endDay = 28;
                }
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                endDay = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                endDay = 30;
                break;
            default:
                break;
        }
        int nowDayId = 0;
        for (int beginDay = 1; beginDay <= endDay; beginDay++) {
            String s = (beginDay < 10) ? "0" : "";
            arry_day.add(s + beginDay);
            // If day is larger than the month's length, for example 31 after switching to a 30-day
            // month, the last day is selected below.
            if (day == beginDay) {
                nowDayId = arry_day.size() - 1;
            }
        }
        if (day > arry_day.size()) {
            nowDayId = arry_day.size() - 1;
        }
        CalendarTextAdapter dayAdapter = new CalendarTextAdapter(context, arry_day, nowDayId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        dayWheelView.setVisibleItems(ITEM_LEN);
        dayWheelView.setViewAdapter(dayAdapter);
        dayWheelView.setCurrentItem(nowDayId);
    }

    /**
     * 初始化小时
     */
    private void initHour() {
        arry_hour.clear();
        int nowHourId = 0;
        // Entries run 00 to 23, so an hour's index equals its value.
        for (int beginHour = 0; beginHour < 24; beginHour++) {
            String s = (beginHour < 10) ? "0" : "";
            arry_hour.add(s + beginHour);
            if (hour == beginHour) {
                nowHourId = arry_hour.size() - 1;
            }
        }
        CalendarTextAdapter hourAdapter = new CalendarTextAdapter(context, arry_hour, nowHourId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        hourWheelView.setVisibleItems(ITEM_LEN);
        hourWheelView.setViewAdapter(hourAdapter);
        hourWheelView.setCurrentItem(nowHourId);
    }

    /**
     * 初始化分钟
     */
    private void initMinutes() {
        arry_minutes.clear();
        int nowMinutesId = 0;
        // Entries run 00 to 59; a minute outside that range leaves index 0 selected.
        for (int beginMinutes = 0; beginMinutes < 60; beginMinutes++) {
            String s = (beginMinutes < 10) ? "0" : "";
            arry_minutes.add(s + beginMinutes);
            if (minites == beginMinutes) {
                nowMinutesId = arry_minutes.size() - 1;
            }
        }
        CalendarTextAdapter minutesAdapter = new CalendarTextAdapter(context, arry_minutes, nowMinutesId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        minutesWheelView.setVisibleItems(ITEM_LEN);
        minutesWheelView.setViewAdapter(minutesAdapter);
        minutesWheelView.setCurrentItem(nowMinutesId);
    }

    /**
     * 适配器
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        /**
         * Holds a reference to one of the class's string lists, so the item count and item texts
         * reflect that list's current contents.
         */
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize,
            int minsize) {
            super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, maxsize, minsize);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + list.get(index);
        }
    }

    /*
     * 点击事件处理
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Switching tabs swaps the selected and unselected backgrounds and text colors and toggles
        // the date and time panels; the showFlag check makes clicking the active tab do nothing.
        if (id == R.id.datebtn) {
            if (showFlag != 1) {
                timeTextLine.setBackground(timeTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel_not));
                dateTextLine.setBackground(dateTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel));
                dateText.setTextColor(context.getResources().getColor(R.color.gra_88888));
                timeText.setTextColor(context.getResources().getColor(R.color.gra_AAAAAA));
                llDate.setVisibility(View.VISIBLE);
                llTime.setVisibility(View.GONE);
                showFlag = 1;
            }
        } else if (id == R.id.timebtn) {
            if (showFlag != 2) {
                timeTextLine.setBackground(timeTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel));
                dateTextLine.setBackground(dateTextLine.getResources().getDrawable(R.drawable.datewindow_tab_sel_not));
                timeText.setTextColor(context.getResources().getColor(R.color.gra_88888));
                dateText.setTextColor(context.getResources().getColor(R.color.gra_AAAAAA));
                llDate.setVisibility(View.GONE);
                llTime.setVisibility(View.VISIBLE);
                showFlag = 2;
            }
        } else if (id == R.id.surebtn) {
            // The result is "yyyy-MM-dd HH:mm:00" for datetime, "HH:mm:00" for time only, and the
            // date alone when no time is shown.
            dateChooseInterface.getDateTime(strTimeToDateFormat());
            // The callback runs before the dialog is dismissed.
            dismissDialog();
        }
    }

    /**
     * 获取输入的时间是什么
     *
     * @return
     */
    private String strTimeToDateFormat() {
        // Reads the label texts, not the fields, and joins date and time with a space when both
        // are shown. Seconds are always returned as ":00", so seconds parsed from "val" do not
        // reach the result.
        StringBuffer sb = new StringBuffer();
        if (showDate) {
            CharSequence date = dateText.getText();
            sb.append(date);
            if (showTime) sb.append(" ");
        }
        if (showTime) {
            CharSequence time = timeText.getText();
            sb.append(time);
            sb.append(":00");
        }
        return sb.toString();
    }

    /**
     * 展示时间窗口
     */
    public void showDateWindow() {
        // Shows the dialog only on the main thread and only while the context is not finishing;
        // the context must be an Activity because it is cast. In any other case the call does
        // nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (context != null && !((Activity) context).isFinishing()) {
                if (dialog != null) {
                    VdsAgent.showDialog(dialog);
                } else if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(true);
                    VdsAgent.showDialog(dialog);
                }
            }
        }
    }


    /**
     * 提交后关闭dialog
     */
    private void dismissDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Dismisses only on the main thread, only while the dialog is showing and only while
            // the Activity context is not finishing.
            if (dialog != null && dialog.isShowing() && context != null && !((Activity) context).isFinishing()) {
                dialog.dismiss();
                dismiss();
            }
        }
    }

    /**
     * 是否时闰年
     *
     * @param year
     * @return
     */
    private boolean isRunNian(int year) {
        // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, is a leap
        // year, so 1900 is not one and 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Converts dp to pixels with the context's display density, rounding by adding 0.5 before
     * truncating: 85 dp at density 1.5 gives 127.5 + 0.5 = 128.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Performs the same conversion but takes the density from the system Resources instead of from
     * a context.
     */
    public static int systemDip2px(float dipValue) {
        Resources r = Resources.getSystem();
        float scale = r.getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 日期选择接口
     */
    public interface DateChooseInterface {
        /**
         * Receives the formatted result string when the confirm button is clicked.
         */
        void getDateTime(String time);
    }

}
