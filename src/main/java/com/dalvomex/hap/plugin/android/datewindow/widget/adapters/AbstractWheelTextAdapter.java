/*
 * Supplies text rows for a wheel: subclasses give only the text for each index. getItem inflates a
 * new row view or rebinds the one it is given, fills its text view and sets the text size. The
 * large size follows the currentItem fixed at construction, not the wheel's live position.
 */
package com.dalvomex.hap.plugin.android.datewindow.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮项：用 itemResource 布局，文字放进其中的 itemTextResource；currentItem 那一项用大字号，其余用小字号。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    private final int itemResource;
    private final int itemTextResource;
    /**
     * Index that gets the larger text size; it is final, so moving the highlight needs a new
     * adapter.
     */
    private final int currentItem;
    private final int maxTextSize;
    private final int minTextSize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new row only when no view is passed in. Otherwise the given view is
            // rebound, which is why text and size are set again on every call.
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        // The row layout must contain a TextView with the id itemTextResource.
        TextView text = (TextView) convertView.findViewById(itemTextResource);
        text.setText(getItemText(index));
        // TextView.setTextSize takes the value in scaled pixels (sp).
        text.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Returns whatever view it is given, null included.
        return convertView;
    }

    /** 各项做好后不再改变（要改就换一个适配器），没有需要通知观察者的变化 */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
