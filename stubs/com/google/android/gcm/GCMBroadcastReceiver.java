// Stand-in for the GCM client library's receiver (Google Cloud Messaging, a push server that can't
// be had here): a BroadcastReceiver that starts the intent service named by
// getGCMIntentServiceClassName with the broadcast it received.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
    }

    protected abstract String getGCMIntentServiceClassName(Context context);
}
