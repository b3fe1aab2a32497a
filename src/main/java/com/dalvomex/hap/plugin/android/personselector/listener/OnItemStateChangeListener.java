/*
 * Notifies either an item's new integer state or a click on a single User.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

import com.dalvomex.hap.plugin.android.personselector.entity.User;

public interface OnItemStateChangeListener {

    void onItemStateChange(int state);

    void onClickSingleItem(User user);

}
