package com.galdaro.mas.android.library.utils;

import android.os.Build;

/**
 * Platform version checks on Build.VERSION.SDK_INT.
 */
public class VersionUtils {

    public static boolean isBeforeHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
