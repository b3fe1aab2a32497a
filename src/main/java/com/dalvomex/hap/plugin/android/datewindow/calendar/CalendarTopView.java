package com.dalvomex.hap.plugin.android.datewindow.calendar;

public interface CalendarTopView
{
	/**
	 * 得到item高度
	 * @return
	 */
	int getItemHeight();

	/**
	 * 得到当前选中
	 * @return
	 */
	int[] getCurrentSelectPositon();

	/**
	 * 设置日历上部分（不可滑动部分）布局改变监听
	 * @param listener
	 */
	public void setCaledarTopViewChangeListener(CaledarTopViewChangeListener listener);

}
