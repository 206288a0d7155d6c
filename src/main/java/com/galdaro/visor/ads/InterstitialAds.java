/*
 * Defines the common contract for interstitial ad providers. A factory picks a concrete provider
 * from a server name. Subclasses start loads and update the shared loading and showing flags. An
 * optional single listener hears about errors and dismissals.
 */
package com.galdaro.visor.ads;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

public abstract class InterstitialAds
{
    public static final String LOG_TAG = InterstitialAds.class.getSimpleName();
    
    /**
     * These are public so that subclass callbacks and callers can read and write them directly;
     * the shown subclass's isLoading and isShowing simply return them.
     */
    public boolean mIsShowing = false;
    public boolean mIsLoading = false;
    
    protected onInterstitialAdsListener mInterstitialListener;

    public enum AdsServers
    {
        GOOGLEDFP
    };
    
    public interface onInterstitialAdsListener
    {
        public void onError();
        public void onDismissScreen();
    }
    
    public InterstitialAds()
    {
    }
    
    public abstract void loadRequest();
    public abstract boolean isLoading();
    public abstract boolean isShowing();
    
    public void addInterstitialAdsListener (onInterstitialAdsListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one, and passing null
        // clears it.
        mInterstitialListener = listener;
    }
    
    public static InterstitialAds create (Activity activity, String serverStr, String interstitialId)
    {
        InterstitialAds ads = null;
        
        Locale defaultLocale = Locale.getDefault();
        try
        {
            // The name is matched case-insensitively by upper-casing it, so "googledfp" selects
            // GOOGLEDFP; a null serverStr throws a NullPointerException that is not caught here.
            AdsServers server = AdsServers.valueOf(serverStr.toUpperCase(defaultLocale));
            switch (server)
            {
                case GOOGLEDFP:
                    ads = new GoogleDFP(activity, interstitialId);
                    break;
            }
        } catch (IllegalArgumentException ilgal)
        {
            // Unknown names end up here and create returns null, so callers must check the result.
            Log.i(LOG_TAG, "No existe ningun servidor de publicidad asociado a " + serverStr);
        }
        
        return ads;
    }
}
