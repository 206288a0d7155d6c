/*
 * Answers whether the running device is older or newer than a named platform release; every check
 * reads the same SDK level, which is fixed for the life of the process, so the methods can be
 * called in any order and their answers never change during a run.
 */
package com.galdaro.visor.utils;

import android.os.Build;

/**
 * Platform version checks on Build.VERSION.SDK_INT. The library's checks are inherited.
 */
public class VersionUtils extends com.galdaro.mas.android.library.utils.VersionUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Exact negation of isGingerbreadOrHigher, true on API 8 and below.
     */
    public static boolean isBeforeGingerbread() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isGingerbreadOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isGingerbreadMr1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isHoneycombOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Exact negation of isJellyBeanOrHigher, true on API 15 and below.
     */
    public static boolean isBeforeJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
