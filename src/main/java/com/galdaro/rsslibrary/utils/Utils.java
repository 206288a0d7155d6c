package com.galdaro.rsslibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    /**
     * The number in value, or defaultValue when value is null or no whole number.
     */
    public static long parseIntWithDefaultValue(String value, long defaultValue) {
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * The time in milliseconds of the date in value read with format, or defaultValue when value
     * is null or does not match.
     */
    public static long parseDateWithDefaultValue(String value, long defaultValue, SimpleDateFormat format) {
        if (value != null) {
            try {
                return format.parse(value).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The folder of the app's files, ending in "/".
     */
    public static String getExternalAppPath(Context context) {
        return IOUtils.getFilesDirectory(context).getAbsolutePath() + "/";
    }
}
