/*
 * Stand-in for the Weex SDK (not served): the host activity's events that a page instance hands on to its
 * modules and components, which override the ones they need.
 */
package com.taobao.weex;

import android.content.Intent;

public interface IWXActivityStateListener {
    default void onActivityCreate() {
    }

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityStop() {
    }

    default void onActivityDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
