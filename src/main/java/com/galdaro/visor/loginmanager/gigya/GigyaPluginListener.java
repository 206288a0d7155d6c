/*
 * Plugin listener that only writes each plugin load, error and event payload to the debug log as
 * JSON and changes no state.
 */
package com.galdaro.visor.loginmanager.gigya;

import android.util.Log;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSPluginListener;

public class GigyaPluginListener implements GSPluginListener {

    private static final String LOG_TAG = GigyaPluginListener.class.getSimpleName();

    @Override
    public void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject) {
        // Each callback calls toJsonString on gsObject directly, so it expects a non-null payload.
        Log.d(LOG_TAG, "onLoad: " + gsObject.toJsonString());
    }

    @Override
    public void onError(GSPluginFragment gsPluginFragment, GSObject gsObject) {
        Log.d(LOG_TAG, "onError: " + gsObject.toJsonString());
    }

    @Override
    public void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject) {
        Log.d(LOG_TAG, "onEvent: " + gsObject.toJsonString());
    }
}
