// Stand-in for the Piwik SDK (an analytics server's client; the server is not here): the hit
// parameters that are used, each with its tracking API name.
package org.piwik.sdk;

public enum QueryParams {
    SITE_ID("idsite"),
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    USER_ID("uid"),
    USER_AGENT("ua");

    private final String mName;

    QueryParams(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
