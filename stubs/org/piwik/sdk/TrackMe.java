// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): one hit, a
// map from parameter name to value.
package org.piwik.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe {

    private final Map<String, String> mParams = new HashMap<>();

    public synchronized TrackMe set(QueryParams param, String value) {
        return set(param.toString(), value);
    }

    public synchronized String get(QueryParams param) {
        return mParams.get(param.toString());
    }

    /** Also sets parameters that QueryParams does not name, such as "dimension1". */
    public synchronized TrackMe set(String name, String value) {
        if (value == null) {
            mParams.remove(name);
        } else {
            mParams.put(name, value);
        }
        return this;
    }

    /** A copy of all parameters. */
    public synchronized Map<String, String> toMap() {
        return new HashMap<>(mParams);
    }
}
