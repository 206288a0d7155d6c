// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): an ad request.
// The app puts nothing in it; every load answers ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {

    /** The request was sent, but no ad came back. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
