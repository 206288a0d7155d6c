package com.galdaro.visor.utils;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Sets the animations of the activity change that was just started or finished.
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
