/*
 * Callback for a click on a navigation list entry, passing that entry's Org.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

public interface OnNavigationRecycleItemClickListener {

    void OnNavigationRecycleItemClick( Org org);

}
