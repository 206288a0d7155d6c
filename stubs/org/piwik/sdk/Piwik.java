// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): one instance
// per process, which hands out trackers that keep their hits in memory and send nothing.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {

    private static Piwik sInstance;

    private Piwik() {
    }

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik();
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
