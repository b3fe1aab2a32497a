package com.netease.nim.uikit.common.adapter;

import android.view.LayoutInflater;
import android.view.View;

/** Stand-in for the NIM UIKit's list-row holder: inflates its layout, finds its views, then shows an item. */
public abstract class TViewHolder {
    protected View view;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    public View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        view.setTag(this);
        return view;
    }
}
