/*
 * Reports a checkbox toggle on a list item with its view type, data and new state, plus separate
 * organization-full and user-full notices.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnClickCheckImgListener {

    /**
     * Because this marker has SOURCE retention, it is discarded at compile time and has no effect
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    void onClickCheckImg(@ViewType int viewType, Object data, boolean isChecked);

    void onClickOrgIsFull();

    void onClickUserIsFull();
}
