/*
 * Callback for a list item click, passing an integer id and the clicked SuperEntity.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

import com.dalvomex.hap.plugin.android.personselector.entity.SuperEntity;

public interface OnRecycleItemClickListener {

    void OnRecycleItemClick(int id, SuperEntity en);

}
