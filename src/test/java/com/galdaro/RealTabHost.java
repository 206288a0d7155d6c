package com.galdaro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device. Robolectric's default shadow keeps the tabs in a
 * list of its own and finds a tab widget only in an activity's layout, so a tab host in a dialog,
 * such as the buy dialog's, has no tab widget. These shadows replace no method.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
