package com.galdaro.visor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;

/**
 * Screen facts of the device the app runs on, read from the application's resources.
 */
public class DeviceUtils {

    public enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    private static Resources getResources() {
        return VisorApp.getInstance().getResources();
    }

    private static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static Orientation getDeviceOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public static String getDeviceOrientationString() {
        return getDeviceOrientation().name();
    }

    /**
     * Width in pixels of the area the app draws in, for the current orientation.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels of the area the app draws in, for the current orientation.
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Height in pixels of the whole display, system bars included.
     */
    public static int getFullScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) VisorApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScrenDensityDPI() {
        return getDisplayMetrics().densityDpi;
    }

    /**
     * Pixels for a length in dp.
     */
    public static float convertDPIFromDevice(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height in pixels of the action bar of the app's theme, or 0 when the theme has none.
     */
    public static float getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (VisorApp.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimension(value.data, getDisplayMetrics());
        }
        return 0;
    }

    public static double getDiagonalInches() {
        DisplayMetrics metrics = getDisplayMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int getDiagonalInchesRounded() {
        return (int) Math.round(getDiagonalInches());
    }

    /**
     * True when the resources picked a layout other than the phone one (layout_taking 1).
     */
    public static boolean isUsingLargeLayout() {
        return getResources().getInteger(R.integer.layout_taking) != 1;
    }

    public static boolean isTabletSevenInchOrLower() {
        return isUsingLargeLayout() && getDiagonalInchesRounded() <= 7;
    }

    public static boolean isTabletHigherSevenInch() {
        return isUsingLargeLayout() && getDiagonalInchesRounded() > 7;
    }
}
