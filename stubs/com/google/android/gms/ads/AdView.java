// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): a banner view
// that stays empty; every load reports no fill (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /** No ad is served, so the size is not used. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        reportNoFill();
    }
}
