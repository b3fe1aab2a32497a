package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

/** Stand-in for the NIM UIKit's group label row. */
public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    private TextView text;

    @Override
    public View inflate(LayoutInflater inflater) {
        return text = (TextView) inflater.inflate(R.layout.nim_contact_label, null);
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        text.setText(item.getText());
    }
}
