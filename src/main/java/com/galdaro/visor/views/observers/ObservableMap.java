/*
 * Holds at most one observer per integer key in a SparseArray. Every access synchronizes on that
 * array, so subclasses that notify under the same lock see a consistent set.
 */
package com.galdaro.visor.views.observers;

import android.util.Log;
import android.util.SparseArray;

public abstract class ObservableMap<T> {

    private static final String LOG_TAG = ObservableMap.class.getSimpleName();

    protected final SparseArray<T> mObservers = new SparseArray<T>();

    public void registerObserver(T observer, int key) {
        if (observer == null) {
            Log.e(LOG_TAG, "The observer is null");
            return;
        }

        synchronized (mObservers) {
            // A duplicate key is only logged; the put below still replaces the old observer with
            // the new one.
            if (mObservers.get(key) != null) {
                Log.e(LOG_TAG, "Observer " + observer + " for key " + key + " is already registered.");
            }
            mObservers.put(key, observer);
        }
    }

    public void unregisterObserver(int key) {
        synchronized (mObservers) {
            // Removing a key that is not registered is logged, and remove then changes nothing.
            if (mObservers.get(key) == null) {
                Log.e(LOG_TAG, "Observer for key " + key + " does not exist.");
            }
            mObservers.remove(key);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}
