/*
 * Notifies a click on a check control, passing an integer type and state.
 */
package com.dalvomex.hap.plugin.android.personselector.listener;

public interface OnClickCheckListener {

    void onClickCheck( int type,int state);

}
