// Stand-in for the GCM client library (Google Cloud Messaging, a push server that can't be had
// here): the checks pass, the device never gets a registration id and registering reaches no
// server.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /**
     * Always "": no registration id is ever issued.
     */
    public static String getRegistrationId(Context context) {
        return "";
    }

    /**
     * Does nothing: there is no server to ask, so no registration callback follows.
     */
    public static void register(Context context, String... senderIds) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
