/*
 * Infers when the whole app moves between foreground and background from activity lifecycle and
 * trim-memory callbacks, and notifies every registered listener. A pause posts a check one second
 * later, and a resume within that second cancels it, so moving between activities raises no event.
 * TRIM_MEMORY_UI_HIDDEN reports background at once. mIsBackground holds the app-level state that
 * decides whether an event fires.
 */
package com.galdaro.mas.android.library.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PMAppStateUtil implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
	
	public static final long CHECK_DELAY = 1000;
	
	private Runnable check;
	
	public static interface OnAppStateChangedListener{
		public void appEnterForeground(Activity activity);
		public void onActivityStarted(Activity activity);
		public void appEnterBackground();
	}
	
	private boolean mIsBackground = true;
	private boolean foreground = false;
	private boolean paused = true;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs it, so this object
	 * must be created on a looper thread such as the main one.
	 */
	private android.os.Handler handler = new android.os.Handler();
	
	private List<OnAppStateChangedListener> listeners = new ArrayList<OnAppStateChangedListener>();
	
	public void addOnAppChangedListener(OnAppStateChangedListener listener){
		this.listeners.add(listener);
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		 for (OnAppStateChangedListener listener : listeners) {
			 listener.onActivityStarted(activity);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	@Override
	public void onLowMemory() {
	}
	
	@Override
	public void onTrimMemory(int level) {
		// Acts only while in foreground, and drops the pending pause check so background is not
		// reported twice.
		if (!mIsBackground) {
			// TRIM_MEMORY_UI_HIDDEN: la interfaz ya no es visible
			if (level == TRIM_MEMORY_UI_HIDDEN) {
				// Si es retirado el timeout actual
				if (check != null) {
					handler.removeCallbacks(check);
					check = null;
				}
				mIsBackground = true;
			    for(OnAppStateChangedListener d : listeners)d.appEnterBackground();
			}
		}
	}
	
	@Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The first creation after background already reports foreground, so the resume that
        // follows sees mIsBackground false and does not report it again.
        if (mIsBackground) {
            mIsBackground = false;
            for(OnAppStateChangedListener d : listeners)d.appEnterForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    	paused = false;
    	foreground = true;

       if (check != null) handler.removeCallbacks(check);

       if (mIsBackground) {
       	mIsBackground = false;
           for(OnAppStateChangedListener d : listeners)d.appEnterForeground(activity);
       }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    	paused = true;

       if (check != null) handler.removeCallbacks(check);

       if (!mIsBackground) {
       	// Example: A pauses at t=0 and B resumes at t=300 ms, so the removal in onActivityResumed
       	// stops this check and no event fires. With no resume by t=1000 ms, the check finds
       	// foreground and paused still set and reports background.
       	handler.postDelayed(check = new Runnable() {
               @Override
               public void run() {
                   if (foreground && paused) {
                       foreground = false;
                       mIsBackground = true;
                       for(OnAppStateChangedListener d : listeners)d.appEnterBackground();
                   }
               }
           }, CHECK_DELAY);
       }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
