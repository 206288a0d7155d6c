/*
 * Decides when to request and show an interstitial, using static state read once from the app's
 * advertising map. Screens report their origin through addToInterstitialCount. Per-origin weights
 * are summed, and once the sum reaches the configured counter, the wrapper sets a persisted reload
 * flag and calls loadInterstitialAds. That method also loads on its own when an hour has passed
 * since the stored timestamp. It resets the flag and timestamp before building and showing a DFP
 * interstitial. initAttributes must run before the other methods, which do nothing until it has
 * found a map.
 */
package com.galdaro.visor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.galdaro.visor.flowmanager.AppConfig;

import java.util.HashMap;

public class InterstitialWrapper
{
    private static final String LOG_TAG = InterstitialWrapper.class.getSimpleName ();

    private static final int HTML = 0;
    private static final int     ADMOB  = 0;
    private static final int     DFP    = 1;

    private static final String NEED_INTERSTITIAL_AD_RELOAD = "interstitialReload";
    private static final String NEED_INTERSTITIAL_AD_RELOAD_TIME = "interstitialReloadTime";
    /**
     * One hour in milliseconds, 3,600,000; it is the minimum gap between time-based reloads.
     */
    private static final long    REFRESH_TIME                            = 1000 * 60 * 60; // 1 hora

    /**
     * This stays null until initAttributes finds an advertising map; every public method returns
     * early while it is null.
     */
    private static HashMap<String, Object> mAdvertisingMap;

    private static boolean mIsInterstitialCounterActivated = false;
    private static int mInterstitialCounterToShow;
    private static int mInterstitialCount = 0;
    private static HashMap<String, Integer> mInterstitialWeights = null;
    
    public static void initAttributes ()
    {
        mAdvertisingMap = AppConfig.getInstance ().getAdvertisingMap ();

        if (mAdvertisingMap == null) {
            return;
        }

        // InterstitialCounter, and later InterstitialType, must be present as Integer values,
        // because unboxing a missing entry throws a NullPointerException.
        mInterstitialCounterToShow = (Integer) mAdvertisingMap.get("InterstitialCounter");
        mInterstitialWeights = (HashMap<String, Integer>) mAdvertisingMap.get("InterstitialWeights");

        // A counter of zero or less turns off count-triggered loading, though
        // addToInterstitialCount still keeps adding weights.
        mIsInterstitialCounterActivated = mInterstitialCounterToShow > 0;
    }

    public static void disableInterstitialAds (Context context)
    {
        if (mAdvertisingMap == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stamping the time as well as clearing the flag means the hourly path in
        // loadInterstitialAds waits a full hour from now.
        sp.edit()
            .putBoolean(NEED_INTERSTITIAL_AD_RELOAD, false)
            .putLong(NEED_INTERSTITIAL_AD_RELOAD_TIME, System.currentTimeMillis())
            .apply();
    }

    public static void enableInterstitialAds (Context context)
    {
        if (mAdvertisingMap == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the flag is set and the stored time is left alone, so the next loadInterstitialAds
        // call loads regardless of the hour.
        sp.edit()
            .putBoolean(NEED_INTERSTITIAL_AD_RELOAD, true)
            .apply();
    }

    public static void addToInterstitialCount (Activity activity, String originId) {

        if (mAdvertisingMap == null) {
            return;
        }

        Integer weight = null;
        if (mInterstitialWeights != null) {
            // Origins with no weight, or with a weight of zero or less, leave the count unchanged.
            weight = mInterstitialWeights.get(originId);
        }

        if (weight != null && weight > 0) {

            mInterstitialCount += weight;

            if (mIsInterstitialCounterActivated && mInterstitialCount >= mInterstitialCounterToShow) {
                enableInterstitialAds(activity.getApplicationContext());
                loadInterstitialAds(activity);

                // Only the threshold is subtracted and the remainder carries over. With threshold
                // 5 and weight 3, the count goes 3, then 6, triggers, and drops to 1. With
                // threshold 2 and weight 5, it drops to 3, which is still at the threshold, so the
                // next weighted call triggers again.
                mInterstitialCount = mInterstitialCount - mInterstitialCounterToShow;
            }
        }
    }

    public static void loadInterstitialAds (Activity activity)
    {
        if (mAdvertisingMap == null) {
            return;
        }

        String interstitialId = (String) mAdvertisingMap.get("InterstitialId");
        int interstitialType = (Integer) mAdvertisingMap.get("InterstitialType");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // When no time has been stored, the default of 0 makes isTimeToReloadAd true, so that call
        // loads.
        long currentTimeInMillis = sp.getLong(NEED_INTERSTITIAL_AD_RELOAD_TIME, 0);
        boolean needShowInterstitialAd = sp.getBoolean(NEED_INTERSTITIAL_AD_RELOAD, false);

        boolean isTimeToReloadAd = (currentTimeInMillis + REFRESH_TIME < System.currentTimeMillis());
        if (needShowInterstitialAd || isTimeToReloadAd) {
            // The flag and time are reset before the request goes out, so a failed or pending load
            // still counts as this hour's attempt.
            sp.edit()
                .putBoolean(NEED_INTERSTITIAL_AD_RELOAD, false)
                .putLong(NEED_INTERSTITIAL_AD_RELOAD_TIME, System.currentTimeMillis())
                .apply();

            // Only DFP interstitials are loaded here
            if (interstitialId != null && !interstitialId.isEmpty() && interstitialType == DFP) {
                // The anonymous listener captures this final reference so that it can show the ad
                // once it has loaded.
                final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(activity);
                interstitial.setAdUnitId(interstitialId);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitial.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(LOG_TAG, getMessageFromErrorCode(errorCode));
                    }
                });

                // Unlike GoogleDFP.loadRequest, this request carries no custom targeting extras.
                PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
                PublisherAdRequest adRequest = adRequestBuilder.build();
                interstitial.loadAd(adRequest);
            }

        }
    }

    private static String getMessageFromErrorCode(int errorCode) {
        String message = "UNKNOWN ERROR";

        // Codes 0 to 3 have messages; any other code keeps "UNKNOWN ERROR".
        switch (errorCode) {
            case 0:
                message = "ERROR_CODE_INTERNAL_ERROR: Something happened internally; for instance, an invalid response was received from the ad server.";
                break;
            case 1:
                message = "ERROR_CODE_INVALID_REQUEST: The ad request was invalid; for instance, the ad unit ID was incorrect.";
                break;
            case 2:
                message = "ERROR_CODE_NETWORK_ERROR: The ad request was unsuccessful due to network connectivity.";
                break;
            case 3:
                message = "ERROR_CODE_NO_FILL: The ad request was successful, but no ad was returned due to lack of ad inventory.";
                break;
        }

        return message;
    }
}
