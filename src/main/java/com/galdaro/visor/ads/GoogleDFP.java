/*
 * Loads and shows Google Ad Manager interstitials for the InterstitialAds contract. The
 * constructor creates the ad object and prepares a callback object without attaching it.
 * loadRequest builds targeting extras from the app's ad-server configuration, starts the load and
 * then attaches the callbacks. A loaded ad is shown immediately. Close and load-failure callbacks
 * clear the shared loading and showing flags and notify the registered listener.
 */
package com.galdaro.visor.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.galdaro.visor.flowmanager.AppConfig;

import java.util.Map;

public class GoogleDFP extends InterstitialAds
{
    private PublisherInterstitialAd mInterstitial;
    private AdListener adListener;

    /**
     * The ad unit id is fixed here for the object's lifetime; the callbacks built below only take
     * effect once loadRequest attaches them.
     */
    public GoogleDFP(Activity activity, String interstitialId)
    {
        mInterstitial = new PublisherInterstitialAd(activity);
        mInterstitial.setAdUnitId(interstitialId);

        adListener = new AdListener()
        {
            @Override
            public void onAdClosed ()
            {
                super.onAdClosed ();
                
                // The flags are reset only when a listener has been registered through
                // addInterstitialAdsListener; without one they keep their previous values.
                if (mInterstitialListener != null)
                {
                    mIsShowing = false;
                    mIsLoading = false;
                    mInterstitialListener.onDismissScreen();
                }
            }
            
            @Override
            public void onAdFailedToLoad (int errorCode)
            {
                super.onAdFailedToLoad (errorCode);
                
                if (mInterstitialListener != null)
                {
                    mIsShowing = false;
                    mIsLoading = false;
                    mInterstitialListener.onError();
                }
            }
            
            @Override
            public void onAdLeftApplication ()
            {
                super.onAdLeftApplication ();
            }
            
            @Override
            public void onAdOpened ()
            {
                super.onAdOpened ();
            }
            
            @Override
            public void onAdLoaded ()
            {
                super.onAdLoaded ();
    
                // Loading and showing happen as one step, so isShowing stays true until the ad is
                // closed or a later load fails while a listener is set.
                mIsLoading = false;
                mIsShowing = true;
                
                mInterstitial.show ();
            }
        };
    }
    
    @Override
    public void loadRequest ()
    {
        mIsLoading = true;
        
        // getAdServer must return a non-null map; a missing InterstitialDfpTarget entry just means
        // the request carries no custom targeting.
        Map <String, Object> objectAdServerMap = AppConfig.getInstance ().getAdServer ();

        Bundle params = new Bundle();
    
        Map <String, String> objectDfpTargetMap = (Map <String, String>) objectAdServerMap.get("InterstitialDfpTarget");
        if (objectDfpTargetMap != null) {
        	for (Map.Entry<String, String> entryDfpTarget : objectDfpTargetMap.entrySet()) {
        		// Each targeting pair becomes a string extra, for example {"section":"news"} gives
        		// params.getString("section") equal to "news"; the bundle reaches the AdMob
        		// adapter as network extras.
        		params.putString (entryDfpTarget.getKey(), entryDfpTarget.getValue());
	        }
        }

        // Create ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, params)
			.build();

        // Begin loading your interstitial.
        mInterstitial.loadAd (adRequest);
    
        // Attaching the listener here ties every callback to the ad object that the latest request
        // loaded into.
        mInterstitial.setAdListener (adListener);
     }
    
    @Override
    public boolean isShowing ()
    {
        return mIsShowing;
    }
    
    @Override
    public boolean isLoading ()
    {
        return mIsLoading;
    }
}
