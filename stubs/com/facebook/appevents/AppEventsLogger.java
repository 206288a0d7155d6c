// Stand-in for the Facebook SDK (ad measurement, a service that is not rebuilt here): activating
// the app logs and sends nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
