// Stand-in for Google Analytics (an analytics service; play-services-analytics can't load here
// because play-services-analytics-impl is not served): a tracker that sends nothing. Each hit
// sent is kept in memory and logged, with the tracking id ("&tid") and the current screen name
// ("&cd").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** Applies to every hit sent after it. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mSentHits.add(hit);
        Log.d("GoogleAnalytics", "Sent " + hit);
    }
}
