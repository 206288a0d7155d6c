// Stand-in for Firebase Cloud Messaging's service (a push server that can't be had here): an
// IntentService that, when started with extras, hands them as a RemoteMessage to onMessageReceived
// on its worker thread. Nothing arrives from a server.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            onMessageReceived(new RemoteMessage(extras));
        }
    }

    public abstract void onMessageReceived(RemoteMessage remoteMessage);
}
