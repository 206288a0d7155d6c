/*
 * Keeps a pool of tile-sized ARGB bitmaps, sized from free heap, and binds string tile IDs to slot
 * indexes. getEmptyBuffer reserves a slot, waiting while none is free, then reuses the least
 * recently marked released slot and rebinds it to the new ID. getBuffer retakes a slot still bound
 * to an ID, and releaseBuffer frees it and wakes one waiter. These methods and resetAll change the
 * bitmaps, released flags, both ID maps, the index LRU and the free count under one lock.
 * initCache or resetAll must fill the LRU before getEmptyBuffer, which unboxes each LRU entry as
 * an array index.
 */
package com.galdaro.visor.pdfrender;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RenderCache {

    public static String LOG_TAG = "RenderCache";
    /**
     * Share of the estimated tile count that calculateNumBuffer keeps; field initializers run
     * before the constructor body, so it is already set when the constructor calls
     * calculateNumBuffer.
     */
    protected double BITMAP_MEM_PERCENT = 0.80;
    /**
     * Bitmaps created so far by getEmptyBuffer. Each new estimate there adds this count back,
     * because memory these bitmaps already occupy lowers the free heap the estimate sees.
     */
    long countNewBitmaps = 0;
    protected int TILE_WIDTH;
    protected int TILE_HEIGHT;
    /**
     * Current slot count; it starts from calculateNumBuffer and afterwards only resample changes
     * it, always to a smaller value.
     */
    protected int NUM_BUFFERS;
    /**
     * Pixels per tile, width times height, not bytes; tileBytes gives the byte count.
     */
    protected int BUFFER_SIZE;
    /**
     * Argb buffers
     */
    private Bitmap[] mBufferList;
    /**
     * True where getEmptyBuffer may hand the slot out; a released slot keeps its bitmap and ID
     * binding until it is reused.
     */
    private boolean[] mReleasedBuffer;
    /**
     * Tile ID to slot index, kept in step with mReverseBufferCache so a reused slot's old ID can
     * be dropped.
     */
    private HashMap<String, Integer> mBufferCache;
    /**
     * Slot index to the tile ID it currently holds, read when getEmptyBuffer rebinds a slot.
     */
    private SparseArray<String> mReverseBufferCache;
    /**
     * Slot indexes ordered from least recently marked at array index 0 to most recent at the end.
     */
    private LRUCache mIndexBufferLRU;
    /**
     * Slots not in use; getEmptyBuffer decrements it before searching and blocks while it is zero
     * or below.
     */
    private int mFreeBuffersCount;
    private final ReentrantLock mWaitEmptyBuffer;
    /**
     * Waited on by getEmptyBuffer while no slot is free; releaseBuffer signals one waiter and
     * resetAll signals all of them.
     */
    private final Condition notEmptyCondition;

    /**
     * Highest slot index getEmptyBuffer has handed out, -1 before the first; resample keeps every
     * slot up to it.
     */
    private int mMaxIndex;

    /**
     * Constructor render
     *
     * @param tileWidth
     * @param tileHeight
     */
    public RenderCache(int tileWidth, int tileHeight) {
        // Inicialización de variables
        TILE_WIDTH = tileWidth;
        TILE_HEIGHT = tileHeight;
        // Must follow the tile size assignments: tileBytes reads them, and a zero size would make
        // the long division in calculateNumBuffer throw ArithmeticException.
        NUM_BUFFERS = calculateNumBuffer();
        BUFFER_SIZE = TILE_WIDTH * TILE_HEIGHT;

        this.mBufferList = new Bitmap[NUM_BUFFERS];
        this.mReleasedBuffer = new boolean[NUM_BUFFERS];
        this.mBufferCache = new HashMap<>();
        this.mReverseBufferCache = new SparseArray<>();
        // Sized like the pool but holding only nulls until initCache fills it.
        this.mIndexBufferLRU = new LRUCache(NUM_BUFFERS);
        this.mFreeBuffersCount = NUM_BUFFERS;
        this.mWaitEmptyBuffer = new ReentrantLock(false);
        this.notEmptyCondition = mWaitEmptyBuffer.newCondition();
        this.mMaxIndex = -1;
    }

    /**
     * Calculate cache size
     *
     * @return number of tile buffers that fit in the available memory
     */
    protected int calculateNumBuffer() {
        // Free heap divided by bytes per tile, truncated by integer division before the fraction
        // applies. For example, 41,943,040 free bytes with 256 by 256 tiles gives 41,943,040 /
        // 262,144 = 160, and 160 times 0.80 gives 128 slots.
        return (int) ((availableMem() / (tileBytes())) * BITMAP_MEM_PERCENT);
    }

    private long availableMem() {
        Runtime runtime = Runtime.getRuntime();
        // The part of the current heap that is not free counts as used; everything else up to
        // maxMemory counts as available, even if not yet allocated.
        long usedMemSize = (runtime.totalMemory() - runtime.freeMemory());
        long maxHeapSize = runtime.maxMemory();
        return maxHeapSize - usedMemSize;
    }

    private long tileBytes() {
        // Four bytes per pixel for ARGB_8888; the product is computed in int and only widened to
        // long on return.
        return TILE_WIDTH * TILE_HEIGHT * 4;
    }

    /**
     * Shrinks the pool to numBuffers slots when numBuffers exceeds mMaxIndex, so every slot handed
     * out so far survives. Example: with 10 slots, mMaxIndex 3 and numBuffers 5, the arrays become
     * length 5, slots 0 to 3 keep their bitmaps and flags, slot 4 is empty and released, and the
     * free count drops by 5. If numBuffers is at most mMaxIndex, maxLen equals mMaxIndex and
     * nothing changes.
     */
    private void resample(int numBuffers) {
        int maxLen = Math.max(numBuffers, mMaxIndex);
        if (maxLen != mMaxIndex) {
            Bitmap[] buffers = new Bitmap[maxLen];
            boolean[] bRelease = new boolean[maxLen];
            for (int i = 0; i < maxLen; i++) {
                if (i <= mMaxIndex) {
                    buffers[i] = mBufferList[i];
                    bRelease[i] = mReleasedBuffer[i];
                } else {
                    buffers[i] = null;
                    bRelease[i] = true;
                }
            }
            // Gets the old mMaxIndex, so the LRU fills its front with the new slot indexes above
            // it and then copies the newest old entries; in the example above that gives 4
            // followed by the last four old entries.
            mIndexBufferLRU.resample(numBuffers, mMaxIndex);
            mBufferList = buffers;
            mReleasedBuffer = bRelease;
            mFreeBuffersCount -= NUM_BUFFERS - maxLen;
            NUM_BUFFERS = maxLen;
        }
    }

    /**
     * Formatea un valor con separadores de miles.
     *
     * @param _bytes
     * @return String formateado
     */
    protected String format(double _bytes) {
        // Groups digits in threes with the default locale's separator and shows no fraction
        // digits; for example, 65536 formats as 65,536 in an English locale.
        DecimalFormat mf = new DecimalFormat("###,###,###");
        return mf.format(_bytes);
    }

    /**
     * Genera un number identificador cada tile. El ID se genera combinando los
     * valores de pageId, zoom, y position
     *
     * @param id
     * @param zoom
     * @param pageRow
     * @param pageCol
     * @return Id del tile
     */
    @SuppressLint("DefaultLocale")
    public static String createID(String id, float zoom, int pageRow, int pageCol) {

        // A null id contributes no text, so the result starts with the underscore instead of the
        // word null.
        if (id == null) {
            id = "";
        }
        // Zoom is printed with five decimals and the locale's decimal mark. For example, id 7,
        // zoom 1.5, row 2 and column 3 give 7_1.50000_2_3 where that mark is a dot, and zooms that
        // differ only past the fifth decimal share an ID.
        return id + "_" + String.format(Locale.getDefault(), "%.5f", zoom) + "_" + pageRow + "_" + pageCol;
    }

    /**
     * init cache
     */
    public void initCache() {
        // Marks each slot released with no bitmap yet, so bitmaps are created lazily. It adds 0 to
        // NUM_BUFFERS-1 to the LRU; addToCache appends each one at the end, leaving them in
        // ascending order with slot 0 least recent.
        for (Integer i = 0; i < NUM_BUFFERS; i++) {
            this.mBufferList[i] = null;
            this.mReleasedBuffer[i] = true;
            this.mIndexBufferLRU.addToCache(i); // LRU
        }
    }

    /**
     * @return bufferIndex vacio del cache
     */
    public Bitmap getEmptyBuffer(String id, float zoom, int pageRow, int pageCol) {

        this.mWaitEmptyBuffer.lock();
        Bitmap buffer = null;
        try {
            // Re-estimates capacity on every call, and shrinks only when the new estimate plus the
            // bitmaps already created is below the current slot count.
            int numBuffers = calculateNumBuffer();
            if (numBuffers + countNewBitmaps < NUM_BUFFERS) resample(numBuffers);
            // A loop rather than a single await: the free count is checked again after each
            // wake-up, and an interrupt is only printed before waiting again.
            while (this.mFreeBuffersCount <= 0) {
                try {
                    notEmptyCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reserves a slot before the search; releaseBuffer or resetAll gives it back.
            this.mFreeBuffersCount--;
            String cacheId = createID(id, zoom, pageRow, pageCol);
            // getValues returns a copy, so markNew inside the loop does not reorder the array
            // being scanned; the cast holds because the LRU's array is an Integer[]. Scanning from
            // index 0 reuses the least recently marked released slot first, dropping that slot's
            // old tile.
            Integer[] bufferIndexes = (Integer[]) this.mIndexBufferLRU.getValues();
            for (Integer i = 0; i < bufferIndexes.length; i++) {
                Integer bufferIdx = bufferIndexes[i];
                if (this.mReleasedBuffer[bufferIdx]) {
                    // Actualiza mReleaseBuffer
                    this.mMaxIndex = Math.max(this.mMaxIndex, bufferIdx);

                    // Se planta un bitmap en esta posición
                    buffer = this.mBufferList[bufferIdx];
                    // Si el bitmap es nulo, se crea
                    if (buffer == null) {
                        // Created only on a slot's first use and then kept for reuse;
                        // countNewBitmaps counts these for the resample check.
                        buffer = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                        this.mBufferList[bufferIdx] = buffer;
                        countNewBitmaps++;
                    }

                    // Actualiza mReleaseBuffer
                    this.mReleasedBuffer[bufferIdx] = false;
                    // Actualiza LRU
                    this.mIndexBufferLRU.markNew(bufferIdx); // LRU

                    // Actualiza mBufferCache y mReverseBufferCache
                    String oldID = this.mReverseBufferCache.get(bufferIdx);
                    // Drops the slot's previous ID so getBuffer no longer finds it under that
                    // tile; for a never-used slot the old ID is null, and HashMap.remove(null)
                    // removes nothing.
                    this.mBufferCache.remove(oldID); // borra la entrada antigua
                    this.mBufferCache.put(cacheId, bufferIdx); // crea la entrada nueva
                    this.mReverseBufferCache.put(bufferIdx, cacheId); // actualiza
                    // Clears pixels left from the previous tile.
                    buffer.eraseColor(Color.TRANSPARENT);
                    break;
                }
            }
            // Reached when the free count allowed entry but no slot was flagged released; the
            // method then returns null.
            if (buffer == null) Log.e(LOG_TAG, "La llamada a getEmptyBuffer a devuelto un bitmap null.\n");
        } finally {
            // Unlocked in finally so an exception from bitmap creation does not leave the lock
            // held.
            this.mWaitEmptyBuffer.unlock();
        }

        return buffer;
    }

    /**
     * @return bufferIndex del cache
     */
    public Bitmap getBuffer(String id, float zoom, int pageRow, int pageCol) {
        // Built outside the lock, since createID reads no shared state.
        String cacheId = createID(id, zoom, pageRow, pageCol);
        this.mWaitEmptyBuffer.lock();
        Bitmap buffer = null;
        try {
            // A miss returns null without waiting; this includes an ID whose slot getEmptyBuffer
            // has since rebound.
            Integer bufferIndex = this.mBufferCache.get(cacheId);
            if (bufferIndex != null) {
                // Marks the slot in use again and lowers the free count, the counterpart of the
                // increment in releaseBuffer.
                this.mReleasedBuffer[bufferIndex] = false;
                buffer = this.mBufferList[bufferIndex];
                this.mFreeBuffersCount--;
                // Marking it recent moves a retaken tile to the back of the next getEmptyBuffer
                // scan.
                this.mIndexBufferLRU.markNew(bufferIndex);
            }
        } finally {
            this.mWaitEmptyBuffer.unlock();
        }

        return buffer;
    }

    /**
     * Libera un bufferIndex de un tile
     *
     * @param id
     * @param zoom
     * @param pageCol
     * @param pageRow
     */
    public void releaseBuffer(String id, float zoom, int pageRow, int pageCol) {
        this.mWaitEmptyBuffer.lock();
        try {
            String cacheId = createID(id, zoom, pageRow, pageCol);
            Integer bufferId = mBufferCache.get(cacheId);
            if (bufferId != null) {
                // Only the flag and count change; the bitmap and both ID maps stay, so getBuffer
                // can reclaim this tile until getEmptyBuffer reuses the slot.
                this.mReleasedBuffer[bufferId] = true;
                this.mFreeBuffersCount++;
                // Wakes one thread blocked in getEmptyBuffer; signal is called while holding the
                // lock, as ReentrantLock conditions require.
                notEmptyCondition.signal();
            } else {
                // An unknown ID leaves the count and flags unchanged.
                Log.e(LOG_TAG, "No se encuentra el ID (" + cacheId + ") en mBufferCache");
            }

        } finally {
            this.mWaitEmptyBuffer.unlock();
        }
    }

    /**
     * Unbinds every tile and frees every slot but keeps the bitmaps in mBufferList for reuse;
     * mMaxIndex and countNewBitmaps are left as they are.
     */
    public void resetAll() {
        this.mWaitEmptyBuffer.lock();
        try {
            this.mBufferCache = new HashMap<String, Integer>();
            this.mReverseBufferCache = new SparseArray<String>();
            // A fresh LRU, refilled below in ascending order as initCache does.
            this.mIndexBufferLRU = new LRUCache(NUM_BUFFERS);
            this.mFreeBuffersCount = NUM_BUFFERS;
            for (Integer i = 0; i < NUM_BUFFERS; i++) {
                this.mReleasedBuffer[i] = true;
                this.mIndexBufferLRU.addToCache(i); // LRU
            }
            // signalAll, since every waiter may now find a slot.
            notEmptyCondition.signalAll();
        } finally {
            this.mWaitEmptyBuffer.unlock();
        }
    }

    /**
     * Recycles every bitmap and nulls the LRU without taking the lock. Afterwards getEmptyBuffer
     * needs resetAll first, which builds a new LRU, while getBuffer simply misses because the maps
     * are empty.
     */
    public void clear() {
        for (int i = 0; i < NUM_BUFFERS; i++) {
            if (this.mBufferList[i] != null) {
                this.mBufferList[i].recycle();
                this.mBufferList[i] = null;
            }
        }
        this.mBufferCache.clear();
        this.mReverseBufferCache.clear();
        this.mIndexBufferLRU = null;
    }

    /**
     * Debug dump of sizes, counts and slot state, read without the lock, so values may be
     * mid-update.
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("NUM_BUFFERS: ");
        sb.append(NUM_BUFFERS);
        sb.append("\n");
        sb.append("BUFFER_SIZE: ");
        sb.append(format(BUFFER_SIZE));
        sb.append(" bytes");
        sb.append("\n");
        sb.append("TILE_WIDTH: ");
        sb.append(TILE_WIDTH);
        sb.append(" TILE_HEIGHT: ");
        sb.append(TILE_HEIGHT);
        sb.append("\n");

        sb.append("\n");
        sb.append("mFreeBuffersCount: ");
        sb.append(this.mFreeBuffersCount);
        sb.append("\n");

        sb.append("mReleaseBuffer: [");
        for (int i = 0; this.mReleasedBuffer != null && i < this.mReleasedBuffer.length; i++) {
            // An underscore marks a released slot and X marks one in use.
            sb.append(this.mReleasedBuffer[i] ? "_" : "X");
        }
        sb.append("]");
        sb.append("\n");

        if (this.mBufferCache != null) {

            sb.append("mBufferCache: ");
            sb.append((this.mBufferCache != null) ? ("(" + this.mBufferCache.size() + ") [") : "[");
            for (String key : this.mBufferCache.keySet()) {
                sb.append("{" + key + "}=" + String.valueOf(this.mBufferCache.get(key)));
            }
            sb.append("]");
            sb.append("\n");
        }

        sb.append("mReverseBufferCache: ");
        sb.append((this.mReverseBufferCache != null) ? ("(" + this.mReverseBufferCache.size() + ") [") : "[");
        for (int i = 0; this.mReverseBufferCache != null && i < this.mReverseBufferCache.size(); i++) {
            if (i != 0) {
                sb.append(" ");
            }
            // Each entry is labelled with its position in the SparseArray, which equals the slot
            // index only when keys run from 0 upward without gaps.
            sb.append(i + "={");
            sb.append(this.mReverseBufferCache.valueAt(i));
            sb.append("}");
        }
        sb.append("]");
        sb.append("\n");

        sb.append("mIndexBufferLRU: ");
        sb.append("-[");
        Object[] values = null;
        if (this.mIndexBufferLRU != null) {
            values = this.mIndexBufferLRU.getValues();
        }

        // LRU printed least recent first; skipped once clear has nulled it.
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append((i != 0) ? " ," : "");
            sb.append(values[i]);
        }
        sb.append("]+\n");

        return sb.toString();
    }
}
