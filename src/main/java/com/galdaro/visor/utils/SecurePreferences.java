package com.galdaro.visor.utils;

import android.content.Context;

/**
 * The app's encrypted preferences: the library's SecurePreferences under the app's package.
 */
public class SecurePreferences extends com.galdaro.mas.android.library.utils.SecurePreferences {

    public SecurePreferences(Context context, String preferenceName, String secretKey, boolean encryptKeys) {
        super(context, preferenceName, secretKey, encryptKeys);
    }
}
