package com.galdaro.rsslibrary.utils;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;

/**
 * Class with useful methods for the PList management.
 */
public class PListUtils {

    /**
     * Returns a string, looks in the plist and checks if it was created a
     * parameter with a key dict that matches the param string.
     *
     * @param dict Dict plist
     * @param key  parameter of the string to be searched in the plist
     * @return The value found, or an empty string by default
     */
    public static String getString(Dict dict, String key) {
        // A missing key yields this empty default instead of null.
        com.longevitysoft.android.xml.plist.domain.String defaultString = new com.longevitysoft.android.xml.plist.domain.String();
        defaultString.setValue("");
        return dict.getConfigurationWithDefault(key, defaultString).getValue();
    }

    public static boolean getBoolean(Dict dict, String key) {
        // A missing key gives false. A value that is present must be a Boolean for the cast to
        // succeed.
        IPListSimpleObject booleanObject = (IPListSimpleObject) dict.getConfigurationObject(key);
        if (booleanObject != null) {
            return (Boolean) booleanObject.getValue();
        } else {
            return false;
        }


    }

    public static int getInteger(Dict dict, String key) {
        // A missing key yields 0.
        com.longevitysoft.android.xml.plist.domain.Integer intTemp = new com.longevitysoft.android.xml.plist.domain.Integer();
        intTemp.setValue(0);
        return dict.getConfigurationIntegerWithDefault(key, intTemp).getValue();
    }
}
