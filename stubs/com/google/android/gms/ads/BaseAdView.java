// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): the banner
// views' common part, a view that stays empty. Loading answers onAdFailedToLoad(ERROR_CODE_NO_FILL)
// on the main looper, as a real load answers later, so a listener set right after loadAd still
// hears it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    private AdListener mAdListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** No ad is served, so the unit is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    protected void reportNoFill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        mAdListener = null;
    }
}
