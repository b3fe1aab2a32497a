/*
 * Pages through a calendar one month at a time. setAdapter installs a pager adapter that builds a
 * CalendarView for a page only when the pager asks for it, then jumps to the page of the given
 * date. Clicks from every page go through one forwarding listener. That listener reads the field
 * at click time, so setOnItemClickListener may be called before or after setAdapter.
 */
package com.dalvomex.hap.plugin.android.datewindow.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按月翻页的日历（1900-01 至 2100-12），每页一个 CalendarView，从给定日期所在的月开始。
 */
public class CalendarDateView extends ViewPager {

    private static final int FIRST_YEAR = 1900;
    /**
     * 201 years (1900 through 2100 inclusive) times 12 months gives 2412 pages; page p is month p
     * % 12 + 1 of year 1900 + p / 12.
     */
    private static final int MONTHS = 201 * 12;

    private CalendarView.OnItemClickListener onItemClickListener;

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** date: {年, 月(1-12), 日} */
    public void setAdapter(final CaledarAdapter adapter, int[] date) {
        // Reads onItemClickListener when the click happens rather than capturing it here, so a
        // listener set later still gets clicks from pages already built.
        final CalendarView.OnItemClickListener click = new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, CalendarBean bean) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, postion, bean);
                }
            }
        };
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MONTHS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Example: position 1485 gives year 1900 + 1485 / 12 = 1900 + 123 = 2023 and month
                // 1485 % 12 + 1 = 10.
                View month = new CalendarView(getContext(), FIRST_YEAR + position / 12, position % 12 + 1, adapter, click);
                container.addView(month);
                return month;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page is built again from scratch when it comes back, so removing its view is
                // all the cleanup needed.
                container.removeView((View) object);
            }
        });
        // Reverses the page mapping: {2023, 10, d} gives 123 * 12 + 10 - 1 = 1485. The day element
        // is never read, and false jumps straight to the page without a scroll animation.
        setCurrentItem((date[0] - FIRST_YEAR) * 12 + date[1] - 1, false);
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
