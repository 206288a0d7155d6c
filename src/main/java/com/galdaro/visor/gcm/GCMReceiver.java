/*
 * Broadcast receiver that routes GCM intents to GCMIntentService by returning its class name.
 */
package com.galdaro.visor.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
