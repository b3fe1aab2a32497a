package com.dalvomex.hap.plugin.android.datewindow.widget;

public interface WheelAdapter
{
	/**
	 * 得到item总数
	 * @return
	 */
	public int getItemsCount();

	/**
	 * 得到指定index上的item的名字
	 * @param index
	 * @return
	 */
	public String getItem(int index);

	/**
	 * 最大的长度
	 * @return
	 */
	public int getMaximumLength();
}
