// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): what a
// tracker is built for. Nothing is sent, so only the site id is used, on each hit.
package org.piwik.sdk;

public class TrackerConfig {

    final int mSiteId;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        mSiteId = siteId;
    }
}
