/*
 * Creates a random device identifier once, stores it in an encrypted preferences file and serves
 * it from memory afterwards. init must run before getID, which throws otherwise. Later calls to
 * init are ignored.
 */
package com.galdaro.mas.android.library.uuid;

import android.content.Context;

import com.galdaro.mas.android.library.utils.SecurePreferences;

import java.util.UUID;

public class PM_UUID {

    protected static final String PREFS_FILE = "pmid";

    protected static final String PREFS_DEVICE_ID = "device_id";

    protected static final String PREFS_ENCRYPT_KEY = "PREFS_ENCRYPT_KEY_PLACEHOLDER";

    private static boolean mInitialized = false;
    private static String uniqueID = null;
    
    public static synchronized void init(Context context) {
    	if (!mInitialized) {
    		mInitialized = true;
	        uniqueID = recoverId(context);
    	}
    }

    public static String getID () {
    	if (!mInitialized) {
    		throw new RuntimeException("PM_UUID: no initialized");
    	}
        return uniqueID;
    }

    private static String recoverId (Context context){
        String id = null;
        // The stored id is read first, and a new random UUID is written only when none exists, so
        // the same value survives app restarts.
        final SecurePreferences pref = new SecurePreferences(context, PREFS_FILE, PREFS_ENCRYPT_KEY, true);

        id = pref.getString(PREFS_DEVICE_ID);

        if (id == null) {
        	id = UUID.randomUUID().toString();
        	pref.put(PREFS_DEVICE_ID, id);
        }

        return id;
    }

}
