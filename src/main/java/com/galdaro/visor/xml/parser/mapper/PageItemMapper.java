package com.galdaro.visor.xml.parser.mapper;

import android.text.TextUtils;

public abstract class PageItemMapper<Result, Param> implements Mapper<Result, Param> {

    //************************************************************************
    // PROTECTED METHODS
    //************************************************************************

    protected int[] parseArticlesId(String ids) throws NumberFormatException {

        // Null or empty input returns null, not an empty array.
        int[] articles = null;

        if (!TextUtils.isEmpty(ids)) {

            // " 3, 7,12" gives {3, 7, 12}. Trailing empty parts are dropped by split, so "3,7,"
            // gives {3, 7}. An inner empty part, as in "3,,7", throws NumberFormatException.
            String[] splitedId = ids.split(",");

            articles = new int[splitedId.length];

            for (int i = 0; i < splitedId.length; i++) {

                articles[i] = Integer.valueOf(splitedId[i].trim());
            }
        }

        return articles;
    }
}
