// Stand-in for the GCM client library's intent service (Google Cloud Messaging, a push server that
// can't be had here): an IntentService that hands every intent it is started with to onMessage.
// Registration never happens, so onRegistered, onUnregistered and onError are not called.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(getApplicationContext(), intent);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
