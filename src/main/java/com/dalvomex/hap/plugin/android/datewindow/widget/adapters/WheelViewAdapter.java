package com.dalvomex.hap.plugin.android.datewindow.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
	/**
	 * 得到item数量
	 * @return
	 */
	int getItemsCount();

	/**
	 * 获得items view
	 * @param index 当前item
	 * @param convertView 吐故纳新的view
	 * @param parent
	 * @return
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 如果wheel view宽度大于0 且 <code>getItem</code>传入的convertView为null时调用，假设parent为wheel view
	 * @param convertView 没有使用的convertView，通过此调用改变布局
	 * @param parent 这个为wheel view
	 * @return
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册数据改变监听
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 移除数据改变监听
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

}
