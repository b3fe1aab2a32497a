/*
 * Builds and shows the sheet described above as a bottom-anchored Dialog. The caller sets the
 * title, items and listener on a Builder, then calls buildAndShow. Each item becomes a TextView
 * row, placed in the options area or, for cancel items, in the cancel area. Every path that closes
 * the sheet reports to the listener at most once.
 */
package com.dalvomex.hap.plugin.android.actionsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;

import java.util.List;
import java.util.Map;

/**
 * Sheet of choices at the bottom of the screen: a title, one row per item and the cancel rows.
 * Each item map holds "message" (its label), "type" (0 or "0" a choice, 1 or "1" cancel) and
 * optionally "tag". A tap closes the sheet and reports the item's index in the list, its label and
 * tag, or a cancel (also on back or a tap outside).
 */
public class ActionSheet {

    /**
     * Receives the outcome of the sheet. onError is called only when there is nothing to show.
     */
    public interface ActionListener {
        void onSelected(int index, String label, String tag);

        void onCancel();

        void onError(String msg);
    }

    public static Builder createBuilder(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private String title;
        private List<Map<String, Object>> items;
        private ActionListener listener;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<Map<String, Object>> items) {
            this.items = items;
            return this;
        }

        public Builder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null or empty item list shows no dialog; only onError with the message 没有可选项 is
         * reported.
         */
        public void buildAndShow() {
            if (items == null || items.isEmpty()) {
                if (listener != null) listener.onError("没有可选项");
                return;
            }
            final Dialog dialog = new Dialog(activity, R.style.hap_dialog);
            View root = LayoutInflater.from(activity).inflate(R.layout.action_sheet, null);
            TextView titleTV = (TextView) root.findViewById(R.id.action_sheet_title);
            titleTV.setText(title);
            // A null title hides the title view entirely, while an empty string keeps it visible
            // but blank.
            titleTV.setVisibility(title == null ? View.GONE : View.VISIBLE);
            LinearLayout options = (LinearLayout) root.findViewById(R.id.action_sheet_options);
            LinearLayout cancels = (LinearLayout) root.findViewById(R.id.action_sheet_cancels);
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                final Map<String, Object> item = items.get(i);
                // Comparing String.valueOf treats both the number 1 and the string "1" as cancel.
                // Any other value, including a missing type, which becomes "null", makes the row a
                // normal choice.
                final boolean cancel = "1".equals(String.valueOf(item.get("type")));
                LinearLayout parent = cancel ? cancels : options;
                // Passing the parent with attachToRoot false applies its layout params without
                // adding the row yet; addView below does that.
                TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.action_sheet_item, parent, false);
                row.setText(String.valueOf(item.get("message")));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss does not fire the OnCancelListener, so a tapped cancel row
                        // reports onCancel only once.
                        dialog.dismiss();
                        if (listener == null) return;
                        Object tag = item.get("tag");
                        // index counts positions in the whole list, cancel rows included. For
                        // items [choice, cancel, choice], the last choice reports index 2.
                        if (cancel) listener.onCancel();
                        else listener.onSelected(index, String.valueOf(item.get("message")), tag == null ? null : tag.toString());
                    }
                });
                parent.addView(row);
            }
            // The cancel area is hidden when no item has type 1, so no empty block appears.
            cancels.setVisibility(cancels.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            dialog.setContentView(root);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Back presses and taps outside the sheet cancel the dialog and land here.
                    if (listener != null) listener.onCancel();
                }
            });
            // The dialog sits at the bottom of the screen at full width, with height fitting its
            // rows.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }
}
