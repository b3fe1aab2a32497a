/*
 * Single-method callback contract whose only input is an Android Context.
 */
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

public interface ForwardListener {
    void onForwardToPerson(Context context);
}
