// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): an ad manager
// interstitial that never loads. Loading answers onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main
// looper, as a real load answers later, so a listener set right after loadAd still hears it.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {

    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    /** No ad is served, so the unit is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }
}
