/*
 * View holder for BottomItem rows. inflate builds the more_items layout and keeps its text view
 * and container, and refresh then shows the item's text and makes a tap on the container send the
 * item's type tag to the holder's listener. inflate must run before refresh, because refresh uses
 * the fields it fills.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.contact.core.item.BottomItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class BottomHolder extends AbsContactViewHolder<BottomItem> {


    private TextView name;
    private RelativeLayout rl_more;

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, final BottomItem item) {
        name.setText(item.getText());
        // A new click listener is set on each refresh and replaces the old one, so a recycled
        // holder reports the type of the item it currently shows.
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is looked up at click time, so one set after binding still receives
                // the tap.
                if (getOnListener() != null) {
                    getOnListener().onListener(item.getType());
                }
            }
        });
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params from the XML are not applied at
        // this point.
        View view = inflater.inflate(R.layout.more_items, null);
        name = (TextView) view.findViewById(R.id.tv_nickname);
        rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
        return view;
    }

    /**
     * Receives the type tag of the BottomItem whose row was tapped.
     */
    public interface OnListener {
        void onListener(String type);
    }
}
