/*
 * Gets the device location from Google Play services' fused provider and hands each fix to an
 * optional listener. Only when Play services is available does the constructor start a refresh and
 * a one-minute timer. refreshLocation connects a GoogleApiClient, and onConnected reports the last
 * known location and asks for one fresh update. onLocationChanged stores that fix, notifies the
 * listener, then disconnects and drops the client. The lock keeps the timer thread and the
 * callbacks from racing on googleApiClient, whose null state decides whether the next refresh
 * builds a new client.
 */
package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

public class MASLocationReceiver
	implements LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener {
	
	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
	
	private static final String LOG_TAG = "LocationManager";
	private final static boolean VERBOSE = false;
	private Context mContext;
	private GoogleApiClient googleApiClient;
	private Location mLastLocation;
	private OnLocationChangedListener listener;
	private Timer timer;
	/**
	 * Time the current client was built; it is set only in the null-client branch of
	 * refreshLocation.
	 */
	private long updateTime;
	private static final long REFRESH_TIME = 1 * 60 * 1000;

	
	public void printDebugLog (String str){
		if (VERBOSE) Log.d(LOG_TAG, str);
	}
	
	private final Object lock = new Object();
	
	public MASLocationReceiver(Context mContext) {
		// Without Play services no context, client or timer is set up and no location is
		// requested.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext)==ConnectionResult.SUCCESS){
			printDebugLog("Google Play services is available.");
			this.mContext = mContext;
			refreshLocation(mContext);
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {	
					// The first tick comes at 60000 ms, then every 60000 ms. A refresh runs only
					// when more than a minute has passed since the last client was built: a client
					// built at t=0 and closed after its fix is skipped at tick 60000 (not > 60000)
					// and rebuilt at 120000.
					if (System.currentTimeMillis() - updateTime > REFRESH_TIME) {
						refreshLocation(MASLocationReceiver.this.mContext);
					}
				}
			}, REFRESH_TIME, REFRESH_TIME);
		}
    }
    
	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the context, then either builds and connects a fresh client or reconnects the one
	 * still held, which triggers onConnected again without resetting updateTime.
	 */
	public void refreshLocation(Context mContext){
		this.mContext = mContext;
		synchronized (lock) {
			// Solo si estaba parado el apiclient, se crea desde 0
			if (googleApiClient==null) {
				updateTime = System.currentTimeMillis();
				printDebugLog("Requesting location.");
				
			    googleApiClient = new GoogleApiClient.Builder(this.mContext)
			        .addApi(LocationServices.API)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .build();
			    googleApiClient.connect();
			} else { // Un google api client estaba en uso así que lo desconecto y lo conecto
				googleApiClient.disconnect();
			    googleApiClient.connect();
			}
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		printDebugLog("On Connected  [connectionHint="+connectionHint+"]");
		// Without fine-location permission it stops here, leaving the client connected and
		// non-null, so the next refresh takes the reconnect path.
		if (ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED){
			return;
		}
        // getLastLocation may return null when no fix is cached, and that null goes to the
        // listener as is.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        
        if (listener!=null)listener.onLocationChanged(mLastLocation);
        // Asks for a single balanced-power fix that expires after 20 seconds; it arrives in
        // onLocationChanged below.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setExpirationDuration(20 * 1000);
        mLocationRequest.setNumUpdates(1);
        if (googleApiClient.isConnected()) {
        	LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);	
        }
        
	}
    
	
	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	/**
	 * Serves as the callback for both the fused provider and the platform LocationListener.
	 * Dropping the client under the lock ends this cycle, so the next refresh builds a new client
	 * and resets updateTime.
	 */
	@Override
	public void onLocationChanged(Location location) {
		printDebugLog("On Location Changed: "+location);
		printDebugLog("Location received.");
		mLastLocation = location;
		if (listener!=null)listener.onLocationChanged(mLastLocation);
		synchronized (lock) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		printDebugLog("On Connection Failed");
	}

	@Override
	public void onProviderDisabled(String provider) {
		printDebugLog("On Provider Disabled: "+provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		printDebugLog("On Provider Enabled: "+provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		printDebugLog("On Status Changed [provider="+provider+"; status="+status+"; extras="+extras+" ]");
	}
	
	/**
	 * Disconnects the held client and cancels the timer, but only when a client is still held.
	 */
	@Override
    protected void finalize() throws Throwable {
		if (googleApiClient!=null) {
			if (googleApiClient.isConnected()) googleApiClient.disconnect();
			googleApiClient = null;
			timer.cancel();
		}
		super.finalize();
    }
	
}
