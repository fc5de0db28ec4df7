package com.calvedor.sender;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds each tab's indicator to the TabHost instead of its
 * TabWidget, so the widget has no tab views for MainActivity's badges. These empty shadows, named
 * in robolectric.properties, take its place and let the framework's TabHost run as it is.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
