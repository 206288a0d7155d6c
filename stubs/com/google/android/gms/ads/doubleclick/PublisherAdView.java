// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): an ad manager
// banner view that stays empty; every load reports no fill (see BaseAdView).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    /** No ad is served, so the sizes are not used. */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest adRequest) {
        reportNoFill();
    }
}
