/*
 * Singleton form of the same foreground/background detection, fed by the caller through
 * onActivityResumed and onActivityPaused and reporting to one listener. Its delayed check runs on
 * a private background HandlerThread, so appEnterBackground is called on that thread, not on the
 * caller's.
 */
package com.galdaro.mas.android.library.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class PMAppStateUtilSupport {
	
	public static final long CHECK_DELAY = 1000;
	
	private static final String TAG = "PMAppStateUtilSupport";
	private static PMAppStateUtilSupport instance;
	private PMAppStateUtil.OnAppStateChangedListener listener;
	
	private Runnable check;

	public void setOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener){
		this.listener = listener;
	}
	
	private boolean mIsBackground = true;
	private boolean foreground = false;
	private boolean paused = true;
	private boolean wasBackground = false;
	private HandlerThread thread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
	private Handler handler;
	
	private PMAppStateUtilSupport() {
		this.thread.start();
		this.handler = new Handler(this.thread.getLooper());
	}
	
	/**
	 * Creates the single instance on first use; this synchronized method is the path that
	 * serializes first creation.
	 */
	public static synchronized PMAppStateUtilSupport get(){
		if (instance == null) init();
		return instance;
	}
	
	public static PMAppStateUtilSupport init(){
		if (instance == null) instance = new PMAppStateUtilSupport();
		return instance;
	}
	
	public boolean isForeground() {
		return foreground;
	}
	
	public boolean isBackground() {
		return !foreground;
	}
	
	public boolean wasBackground() {
		return wasBackground;
	}
	
	public void onActivityResumed(Activity activity) {
    	paused = false;
    	// Example: the first resume sees foreground false, so wasBackground is true and
    	// appEnterForeground fires. A resume within a second of a pause finds foreground still
    	// true and fires nothing.
    	wasBackground = !foreground;
		foreground = true;

		if (check != null) handler.removeCallbacks(check);

		if (wasBackground) {
		    Log.i(TAG, "went foreground");
		    if (this.listener!=null)this.listener.appEnterForeground(activity);
		} else {
		    Log.i(TAG, "still foreground");
		}
    }
	
	public void onActivityPaused() {
    	paused = true;

		if (check != null) handler.removeCallbacks(check);

		// Unlike the lifecycle-driven class, this posts a check on every pause; after 1000 ms with
		// no resume, the check clears foreground and reports background.
		handler.postDelayed(check = new Runnable() {
		    @Override
		    public void run() {
		        if (foreground && paused) {
		            foreground = false;
		            Log.i(TAG, "went background");
		            if (listener!=null)listener.appEnterBackground();
		        } else {
		            Log.i(TAG, "still foreground");
		        }
		    }
		}, CHECK_DELAY);
    }
}
