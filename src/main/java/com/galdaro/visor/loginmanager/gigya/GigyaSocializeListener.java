/*
 * Socialize event listener that only logs login, logout and connection changes at debug level and
 * keeps no state.
 */
package com.galdaro.visor.loginmanager.gigya;

import android.util.Log;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSSocializeEventListener;

public class GigyaSocializeListener implements GSSocializeEventListener {

    private static final String LOG_TAG = GigyaSocializeListener.class.getSimpleName();

    @Override
    public void onLogin(String s, GSObject obj, Object o) {
        Log.d(LOG_TAG, "onLogin" + obj.toJsonString());
    }

    @Override
    public void onLogout(Object o) {
        Log.d(LOG_TAG, "onLogout: " + o);
    }

    @Override
    public void onConnectionAdded(String s, GSObject obj, Object o) {
        Log.d(LOG_TAG, "onConnectionAdded - GSObject: " + obj.toJsonString());
    }

    @Override
    public void onConnectionRemoved(String s, Object o) {
        // Only the provider name is logged here because this callback gets no GSObject.
        Log.d(LOG_TAG, "onConnectionRemoved - Provider: "+s);
    }
}
