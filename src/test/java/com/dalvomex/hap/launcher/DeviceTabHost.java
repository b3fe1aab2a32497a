package com.dalvomex.hap.launcher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the TabHost itself, outside its TabWidget, so they
 * lie on top of each other and a tap on one does nothing. These empty shadows take its place (robolectric.properties)
 * and let Android's TabHost and TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
