// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): a tracker
// that sends nothing. Each hit is completed with the default TrackMe's values (site id, user id,
// user agent) where it has none, kept in memory and logged.
package org.piwik.sdk;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final TrackMe mDefaultTrackMe = new TrackMe();
    private final List<Map<String, String>> mTrackedHits = new ArrayList<>();

    Tracker(TrackerConfig config) {
        mDefaultTrackMe.set(QueryParams.SITE_ID, String.valueOf(config.mSiteId));
        String userAgent = System.getProperty("http.agent");
        if (userAgent == null) {
            userAgent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
        }
        mDefaultTrackMe.set(QueryParams.USER_AGENT, userAgent);
    }

    /** Nothing is sent, so the interval is not used. */
    public Tracker setDispatchInterval(long dispatchInterval) {
        return this;
    }

    /** Nothing is sent: the hits stay in memory. */
    public void dispatch() {
    }

    public Tracker setUserId(String userId) {
        mDefaultTrackMe.set(QueryParams.USER_ID, userId);
        return this;
    }

    public TrackMe getDefaultTrackMe() {
        return mDefaultTrackMe;
    }

    public synchronized void track(TrackMe trackMe) {
        Map<String, String> hit = mDefaultTrackMe.toMap();
        hit.putAll(trackMe.toMap());
        mTrackedHits.add(hit);
        Log.d("Piwik", "Tracked " + hit);
    }
}
