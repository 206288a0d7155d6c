// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): builds a
// screen view hit (path, title, custom dimensions) and hands it to a tracker.
package org.piwik.sdk.extra;

import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

public class TrackHelper {

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {

        private final TrackMe mTrackMe = new TrackMe();

        Screen(String path) {
            mTrackMe.set(QueryParams.URL_PATH, path);
        }

        public Screen title(String title) {
            mTrackMe.set(QueryParams.ACTION_NAME, title);
            return this;
        }

        /** Sent as "dimension" + id, e.g. "dimension1". */
        public Screen dimension(int id, String value) {
            mTrackMe.set("dimension" + id, value);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(mTrackMe);
        }
    }
}
