/*
 * Forwards restart and autoplay requests to the PDFPageObserver registered under a given key, and
 * only logs when no observer is registered there.
 */
package com.galdaro.visor.views.observers;

import android.util.Log;

public class PDFPageObservable extends ObservableMap<PDFPageObserver> {

    private static final String LOG_TAG = PDFPageObservable.class.getSimpleName();

    public void notifyRestart(int i) {
        // The lock is held during the callback too, so register and unregister calls on other
        // threads wait until it returns.
        synchronized (mObservers) {
            PDFPageObserver observer = mObservers.get(i);
            if (observer == null) {
                Log.e(LOG_TAG, "Page for key " + i + " does not exist.");
            }
            else {
                observer.onRestart();
            }
        }
    }

    public void notifyStartAutoplay(int i) {
        synchronized (mObservers) {
            PDFPageObserver observer = mObservers.get(i);
            if (observer == null) {
                Log.e(LOG_TAG, "Page for key " + i + " does not exist.");
            }
            else {
                observer.onAutoplay();
            }
        }
    }
}
