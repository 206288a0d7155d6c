package com.galdaro.visor.pdfrender;

import java.util.Vector;

/**
 * Simple Least Recenty Used cache.
 * It simply remembers the last n used elements.
 * The oldest values are removed to make room for new ones.
 * Two convenience methods for adding an element to the cache
 * are provided: isFull() and addToCache().
 */
public class LRUCache {

    /**
     * Index 0 holds the least recently used value and the last index the most recent; null marks a
     * free cell.
     */
    protected Integer[] mCache;

    public LRUCache(int size) {
        mCache = new Integer[size];
    }

    /**
     * Marks the "targetValue" as newly used.
     * It moves the values afterwards one position cloeser to index 0.
     */
    public synchronized boolean markNew(Integer targetValue) {
        // Returns false and leaves the array unchanged when the value is absent. For example,
        // marking b in [a,b,c,d] gives [a,c,d,b].
        synchronized (mCache) {
            boolean isAdded = false;
            int targetIndex = -1;
            // get index
            for (int i = 0; i < mCache.length; i++) {
                if (mCache[i] != null && mCache[i].equals(targetValue)) {
                    targetIndex = i;
                    break;
                }
            }
            // If the value was found move all values from mCache[targetIndex+1]
            // to mCache[mCache.length-1] one to the left (ie, toward index 0),
            // insert the targetValue into the very right cell of array.
            if (targetIndex > -1) {
                for (int i = targetIndex + 1; i < mCache.length; i++) {
                    mCache[i - 1] = mCache[i];
                }
                mCache[mCache.length - 1] = targetValue;
            }
            if (targetIndex > -1) {
                isAdded = true;
            }
            return isAdded;
        }
    }

    public synchronized boolean isFull() {
        boolean isFull = true;
        for (int i = 0; i < mCache.length; i++) {
            if (mCache[i] == null) {
                isFull = false;
                break; // als genul leeg is, is er nog wel een plaatsje vrij
            }
        }
        return isFull;
    }

    /**
     * Returns the value that was in cell 0 before the insert, or null when the value was already
     * present and only moved.
     */
    public synchronized Integer addToCache(Integer newValue) {
        synchronized (mCache) {

            Integer removedCache = null;
            // If the targetValue already exists in the cache use markNew(targetValue)
            // and make this element the lastly used in cache. No other magic
            // happens.
            if (markNew(newValue)) {
                return removedCache;
            }

            // save value of mCache[0], to return it later...
            removedCache = mCache[0];

            // find first free element in mCache.
            int range = mCache.length;
            // Searches from the end for a null cell at index 2 or above; shifting from just after
            // it fills that cell. If there is none, every value moves left and cell 0 drops out.
            // For size 3 starting empty, adding 0 and then 1 gives [null,null,0] and then
            // [null,0,1].
            int targetIndex = 1;
            for (int i = range - 1; i >= 2; i--) {
                if (mCache[i] == null) {
                    targetIndex = i + 1;
                    break;
                }
            }

            // move all further elements one position to index 0
            for (int i = targetIndex; i < mCache.length; i++) {
                mCache[i - 1] = mCache[i];
            }

            // insert new Value in last position of mCache
            mCache[mCache.length - 1] = newValue;
            return removedCache;

        }
    }

    /**
     * The runtime type stays Integer[], which is why RenderCache can cast the result back.
     */
    public synchronized Object[] getValues() {
        return mCache.clone();
    }

    /**
     * Matches by identity, not equals, and clears at most one cell for each list element.
     */
    public synchronized void remove(Vector<Object> list) {
        for (Object del : list) {
            for (int i = 0; i < mCache.length; i++) {
                if (mCache[i] == del) {
                    mCache[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * Keeps the last numBuffers cells and overwrites the first numBuffers-(mMaxIndex+1) of them
     * with indexes counting up from mMaxIndex+1. For length 6, numBuffers 4 and mMaxIndex 1, the
     * result is [2,3,old4,old5]. Does nothing unless 0 < numBuffers < length.
     */
    public synchronized void resample(int numBuffers, int mMaxIndex) {
        if (numBuffers > 0 && numBuffers < mCache.length) {
            int len = mCache.length;
            Integer[] newCache = new Integer[numBuffers];
            int offset = len - numBuffers;
            int num = numBuffers - (mMaxIndex + 1);
            for (int i = offset; i < len; i++) {
                int index = i - offset;
                if (index < num) {
                    newCache[index] = mMaxIndex + 1 + index;
                } else {
                    newCache[index] = mCache[i];
                }
            }
            mCache = newCache;
        }
    }
}
