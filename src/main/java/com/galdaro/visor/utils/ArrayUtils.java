package com.galdaro.visor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * The entries of array that are neither null nor empty, in order. A null array gives an empty
     * one.
     */
    public static String[] clean(String[] array) {
        List<String> result = new ArrayList<String>();
        if (array != null) {
            for (String item : array) {
                if (!TextUtils.isEmpty(item)) {
                    result.add(item);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
