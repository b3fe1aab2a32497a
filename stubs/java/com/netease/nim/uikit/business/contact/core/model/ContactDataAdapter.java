/*
 * A query runs at once on the calling thread, and the list has changed by the time query returns.
 * The UIKit's adapter instead loads in a background task and updates later.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.BottomHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NIM UIKit's contact-list adapter: a query asks the provider (null or empty: everything), groups
 * the items by the strategy, then shows each group's label and items through the holder class of each item type.
 */
public class ContactDataAdapter extends BaseAdapter {
    private final Context context;
    private final ContactGroupStrategy strategy;
    private final IContactDataProvider provider;
    private final Map<Integer, Class<? extends AbsContactViewHolder>> holders = new HashMap<>();
    private final List<AbsContactItem> items = new ArrayList<>();
    private BottomHolder.OnListener listener;

    public ContactDataAdapter(Context context, ContactGroupStrategy strategy, IContactDataProvider provider) {
        this.context = context;
        this.strategy = strategy;
        this.provider = provider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder> holder) {
        holders.put(itemType, holder);
    }

    public void setOnListener(BottomHolder.OnListener listener) {
        this.listener = listener;
    }

    public void query(String text) {
        query(TextUtils.isEmpty(text) ? null : new TextQuery(text));
    }

    public void query(TextQuery query) {
        Map<String, AbsContactDataList.Group> byKey = new HashMap<>();
        for (AbsContactItem item : provider.provide(query)) {
            String key = strategy.belongs(item);
            if (key == null) key = item.belongsGroup();
            if (key == null || !strategy.orders.containsKey(key)) key = "?";
            String title = strategy.titles.get(key);
            byKey.computeIfAbsent(key, k -> new AbsContactDataList.Group(TextUtils.isEmpty(title) ? null : new LabelItem(title))).getItems().add(item);
        }
        List<String> keys = new ArrayList<>(byKey.keySet());
        keys.sort((a, b) -> strategy.orders.getOrDefault(a, 0) - strategy.orders.getOrDefault(b, 0));
        AbsContactDataList data = new AbsContactDataList();
        for (String k : keys) data.getGroups().add(byKey.get(k));
        addBottomItem(data);
        items.clear();
        for (AbsContactDataList.Group g : data.getGroups()) {
            if (g.getHead() != null) items.add(g.getHead());
            items.addAll(g.getItems());
        }
        notifyDataSetChanged();
    }

    /** A hook on the grouped items before they are shown. */
    protected void addBottomItem(AbsContactDataList data) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = items.get(position);
        Class<? extends AbsContactViewHolder> type = holders.get(item.getItemType());
        AbsContactViewHolder holder;
        // getItemViewType is not overridden, so a recycled row may carry another type's holder. It
        // is reused only when its tag is exactly this item's holder class.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == type) {
            holder = (AbsContactViewHolder) convertView.getTag();
        } else {
            try {
                holder = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            holder.setOnListener(listener);
            convertView = holder.inflate(LayoutInflater.from(context));
            convertView.setTag(holder);
        }
        holder.refresh(this, position, item);
        return convertView;
    }
}
