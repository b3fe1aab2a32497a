package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

/** Stand-in for the NIM UIKit's contact-list row holder; the adapter makes one by its no-arg constructor. */
public abstract class AbsContactViewHolder<T> {
    private BottomHolder.OnListener listener;

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);

    public BottomHolder.OnListener getOnListener() {
        return listener;
    }

    public void setOnListener(BottomHolder.OnListener listener) {
        this.listener = listener;
    }
}
