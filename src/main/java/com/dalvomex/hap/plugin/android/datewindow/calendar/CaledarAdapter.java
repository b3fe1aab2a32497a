/*
 * Contract for producing a calendar item View from a CalendarBean, given convertView and its
 * parent.
 */
package com.dalvomex.hap.plugin.android.datewindow.calendar;

import android.view.View;
import android.view.ViewGroup;

public interface CaledarAdapter
{
	View getView(View convertView, ViewGroup parent, CalendarBean bean);
}
