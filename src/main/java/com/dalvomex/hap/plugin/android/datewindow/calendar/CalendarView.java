/*
 * Builds a fixed grid of 42 day cells for one month in its constructor and lays them out as 6 rows
 * of 7 equal-width columns. The first cell is the Sunday on or before the 1st, so days from the
 * previous and next months fill the edges. Each cell's view comes from the adapter. A click on a
 * cell reports its grid position and its CalendarBean.
 */
package com.dalvomex.hap.plugin.android.datewindow.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * 一个月的日历格：从周日起 6 周 × 7 天，含前后月份的日子；每格由 CaledarAdapter 做出，点击交给 OnItemClickListener。
 */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, CalendarBean bean);
    }

    CalendarView(Context context, int year, int month, CaledarAdapter adapter, final OnItemClickListener listener) {
        super(context);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back to the Sunday on or before the 1st: if the 1st is a Wednesday (DAY_OF_WEEK
        // 4), it moves by SUNDAY (1) - 4 = -3 days.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            final int position = i;
            final CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
            // Compares months as year * 12 + month, so the sign works across year boundaries:
            // December 2023 in a January 2024 grid gives 24288 - 24289 = -1.
            bean.mothFlag = Integer.signum(bean.year * 12 + bean.moth - (year * 12 + month));
            // The first argument is always null here, so the adapter has to create a new view for
            // every cell.
            View cell = adapter.getView(null, this, bean);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, bean);
                }
            });
            addView(cell);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / 7;
        LayoutParams lp = getChildAt(0).getLayoutParams();
        // Cells are square unless the first child's layout params give a positive fixed height;
        // that height is then used for every row.
        int cellHeight = lp != null && lp.height > 0 ? lp.height : cellWidth;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // The height is always six rows, and the width is the spec's size whatever its mode.
        setMeasuredDimension(width, cellHeight * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Cell i goes to column i % 7 and row i / 7; for example, cell 9 sits in column 2 of
            // row 1.
            int left = i % 7 * cell.getMeasuredWidth();
            int top = i / 7 * cell.getMeasuredHeight();
            cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
        }
    }
}
