/*
 * Callback invoked when a CalendarTopView's layout changes, receiving that view.
 */
package com.dalvomex.hap.plugin.android.datewindow.calendar;

public interface CaledarTopViewChangeListener
{
	/**
	 * 日历上部分（不可滑动部分）布局改变时监听
	 * @param calendarTopView
	 */
	void onLayoutChange(CalendarTopView calendarTopView);
}
