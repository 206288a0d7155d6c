// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): the banner
// sizes the app asks for. No ad is served, so a size only names what was asked.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
