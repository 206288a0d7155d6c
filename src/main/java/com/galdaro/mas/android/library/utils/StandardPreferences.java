/*
 * Wraps one SharedPreferences file in a static singleton so callers can read and write string, int
 * and long values by key without passing a Context. init must run before any other static method,
 * because every accessor dereferences the instance it creates. Each write is committed
 * synchronously before the method returns.
 */
package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences util class to simplify common writes and reads to / from the SharedPreferences
 */
public class StandardPreferences {

    protected static final String STD_PREF_FILE = "stdPrefFile";

    private SharedPreferences preferences;

    /**
     * Set only by init, and calling init again replaces it with a new wrapper over the same file.
     */
    private static StandardPreferences instance = null;

    private StandardPreferences(Context context) {
        preferences = context.getSharedPreferences(STD_PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new StandardPreferences(context);
    }

    public static StandardPreferences getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return instance.preferences;
    }

    //String Methods

    public static void putStringValue( String key, String value ) {
        // A null value removes the key instead of storing null, so getStringValue then returns its
        // null default.
        if( value == null ) {
            instance.preferences.edit().remove( key ).commit();
        }
        else {
            instance.preferences.edit().putString(key, value).commit();
        }
    }

    public static String getStringValue( String key ) {
        return instance.preferences.getString( key, null );
    }

    //Int Methods

    public static void putIntValue( String key, int value ) {
        instance.preferences.edit().putInt( key, value ).commit();
    }

    public static int getIntValue( String key ) {
        // An absent key reads as 0 and cannot be told apart from a stored 0; getLongValue behaves
        // the same way.
        return instance.preferences.getInt( key, 0 );
    }

    //Long Methods

    public static void putLongValue( String key, long value ) {
        instance.preferences.edit().putLong( key, value ).commit();
    }

    public static long getLongValue( String key ) {
        return instance.preferences.getLong( key, 0 );
    }
}
