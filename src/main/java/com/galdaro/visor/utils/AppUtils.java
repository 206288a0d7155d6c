package com.galdaro.visor.utils;

import android.content.Context;

import com.galdaro.mas.android.library.utils.AndroidUtils;

/**
 * Facts about the installed application; the name and version come from the library's helper.
 */
public class AppUtils extends AndroidUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
