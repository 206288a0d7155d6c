package com.galdaro.visor.pdfrender;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.pdftron.pdf.Page;
import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.pdfrender.threadpool.RenderThreadPoolExecutor;
import com.galdaro.visor.utils.SystemUtils;

import java.util.Vector;

/**
 * This class is a thread safe way to access {@link RenderThreadPoolExecutor}
 * and {@link RenderCache}
 * <p>
 * {@link #getBitmapBuffer} is the only method needed to get a buffer. The
 * buffer is kept in the application's memory. When it's no longer needed, you
 * must call {@link #releaseBitmapBuffer} to remove it, thus releasing the
 * resources allocated by this factory.
 */
public class TileFactory {

	final public static String LOG_TAG = "TileFactory";

	/**
	 * turn this on for more extensive logging for this class
	 */
	private static final boolean verbose = false;

	/**
	 * The thread pool executor containing worker threads to generate new bitmap
	 * buffers
	 */
	private RenderThreadPoolExecutor mTPE;

	/**
	 * The cache to keep the bitmap buffers in until they are no longer needed
	 */
	RenderCache mCache;

	/**
	 * Lock
	 */
	private Object mLock = new Object();

	/**
	 * Number of worker threads, set to the number of cores.
	 */
	private static int NUM_Threads;

	/**
	 * 
	 * @param tileWidth The tile width, passed to the cache and to the
	 * thread pool.
	 * @param tileHeight The tile height, passed to the cache and to the
	 * thread pool.
	 */
	public TileFactory(int tileWidth, int tileHeight) {

		// Static, so each new factory overwrites the value for every instance.
		NUM_Threads = SystemUtils.getNumCores();

		// create the cache
		mCache = new RenderCache(tileWidth, tileHeight);
		// The cache is initialised before the pool is built around the same sizes.
		mCache.initCache();

		// create the thread pool
		mTPE = new RenderThreadPoolExecutor(NUM_Threads, tileWidth, tileHeight);

	}

	/**
	 * Get a bitmap buffer. If not in the cache, it returns null, and a new task
	 * is added to the {@link RenderThreadPoolExecutor}.
	 * <p>
	 * When a buffer is obtained, the buffer must be returned by calling
	 * {@link #releaseBitmapBuffer(Tile)}.
	 * <p>
	 * Please be careful if you modify the parameters so that a unique buffer is
	 * created.
	 * 
	 * @param tile The tile to render
	 * @param position The position of the tile
	 * @param callback a callback for receiving the new buffer
	 * @param isHigherPriority passed to the new render task
	 * @param recycleFomCacheSize passed to the new render task
	 * @return the buffer, or null if one is not in memory, the tile is already
	 * being rendered or the factory was destroyed
	 */
	public Bitmap getBitmapBuffer(Tile tile, IndexPath position,
			RenderTask.RenderTaskCallback callback, boolean isHigherPriority,
			boolean recycleFomCacheSize) {
		// Held for the whole call so destroy() cannot null the pool or cache halfway through a
		// lookup or enqueue.
		synchronized (mLock) {
			if (mTPE == null)
				return null;

			// if this is already running, return null
			if (mTPE.executing(tile.getId()))
				return null;

			// try the cache
			Bitmap b = mCache.getBuffer(String.valueOf(tile.getPageId()),
					tile.getZoom(), tile.getPositionX(), tile.getPositionY());

			// A miss returns null; the buffer comes later through the callback of the queued task.
			if (null == b) {
				// if it's not in the cache, start a new task to create one
				RenderTask t = RenderTask.init(tile, callback, mCache,
						position, isHigherPriority, recycleFomCacheSize);

				// RenderTask.init may return null, in which case nothing is queued and null is
				// still returned.
				if (t != null)
					mTPE.execute(t);
			} else {
				Log.d(LOG_TAG, "( Cached ) Tile: " + tile + " Bitmap: "
						+ b.hashCode());
			}

			return b;
		}
	}

	public void releaseBitmapBuffer(Tile tile) {
		synchronized (mLock) {
			// Does nothing once destroy() has run.
			if (null == mCache)
				return;

			mCache.releaseBuffer(String.valueOf(tile.getPageId()), tile.getZoom(),
					tile.getPositionX(), tile.getPositionY());
		}
	}

	/**
	 * Propagated into {@link RenderThreadPoolExecutor}
	 * 
	 * @param position
	 */
	public void moveTo(IndexPath position) {
		if (mTPE != null)
			mTPE.moveTo(position);
	}

	/**
	 * Propagated into {@link RenderThreadPoolExecutor}
	 * 
	 * @param position
	 */
	public int destroyPosition(IndexPath position) {
		if (mTPE != null)
			return mTPE.destroyPosition(position);
		// 0 once the factory is destroyed.
		return 0;
	}

	/**
	 * Propagated into {@link RenderThreadPoolExecutor}
	 * 
	 * @param position
	 */
	public int destroyNonPriorTasksForPosition(IndexPath position) {
		if (mTPE != null)
			return mTPE.destroyNonPriorTasksForPosition(position);
		return 0;
	}

	/**
	 * Destroy the TPE, clear the cache. Set both to null. This factory is
	 * <b>NOT</b> usable after this point, a new one must be created.
	 */
	public void destroy() {
		// Both fields are nulled under the same lock, so getBitmapBuffer never sees a live pool
		// with a null cache.
		synchronized (mLock) {
			if (mTPE != null) {
				mTPE.destroy();
				mTPE = null;
			}
			if (mCache != null) {
				mCache.clear();
				mCache = null;
			}
		}
	}

	/**
	 * Resets all the entries of the cache.
	 */
	public void reset() {
		if (mCache != null)
			mCache.resetAll();
	}

	public <T> Vector<Tile> getTilesWItemCopy(T item, int pageId,
			float pageWidth, float pageHeight, int tileW, int tileH,
			float smallScale, float largeScale) {

		Vector<Tile> al = new Vector<Tile>();

		// Float width over int tile size, e.g. 1000 / 256 = 3.906. tileW and tileH are assumed
		// positive.
		double horizontalTiles = pageWidth / tileW;
		int lastLine_WholeNumber = (int) Math.floor(horizontalTiles);
		// Floor equals ceil only when the page is an exact multiple of the tile size, e.g. 1024 /
		// 256 = 4.0, and then no narrower remainder column is added.
		boolean wholeNumberTiles_WholeNumberPage = (lastLine_WholeNumber == Math
				.ceil(horizontalTiles));
		// Covered width of the full columns, e.g. 3 * 256 = 768; the remainder column is then 1000
		// - 768 = 232, truncated if the page width is fractional.
		lastLine_WholeNumber *= tileW;
		int tileW_lastLine = (int) (pageWidth - lastLine_WholeNumber);

		// Turns the covered width back into the column count (768 / 256 = 3).
		lastLine_WholeNumber /= tileW;

		double verticalTiles = pageHeight / tileH;
		int verticalLine_WholeNumber = (int) Math.floor(verticalTiles);
		boolean wholeNumberTiles_WholeNumberVerticalPage = (verticalLine_WholeNumber == Math
				.ceil(verticalTiles));
		verticalLine_WholeNumber *= tileH;
		int tileH_lastVerticalLine = (int) (pageHeight - verticalLine_WholeNumber);

		verticalLine_WholeNumber /= tileH;

		// Tiles are added row by row, each row ending with its remainder tile; the remainder row
		// comes last. A page smaller than a tile gives only remainder tiles.
		for (int j = 0; j < verticalLine_WholeNumber; j++) {
			for (int i = 0; i < lastLine_WholeNumber; i++) {
				// Every tile gets the full tile size as its max size, including the narrower
				// remainder tiles.
				al.add(this.getRectWItemCopy(item, pageId, tileW * i, tileH
						* j, tileW, tileH, smallScale, largeScale, tileW, tileH));
			}
			if (!wholeNumberTiles_WholeNumberPage)
				al.add(this.getRectWItemCopy(item, pageId,
						lastLine_WholeNumber * tileW, tileH * j,
						tileW_lastLine, tileH, smallScale, largeScale, tileW,
						tileH));
		}

		if (!wholeNumberTiles_WholeNumberVerticalPage) {
			for (int i = 0; i < lastLine_WholeNumber; i++) {
				al.add(this.getRectWItemCopy(item, pageId, tileW * i,
						verticalLine_WholeNumber * tileH, tileW,
						tileH_lastVerticalLine, smallScale, largeScale, tileW,
						tileH));
			}
			if (!wholeNumberTiles_WholeNumberPage)
				al.add(this.getRectWItemCopy(item, pageId,
						lastLine_WholeNumber * tileW,
						verticalLine_WholeNumber * tileH, tileW_lastLine,
						tileH_lastVerticalLine, smallScale, largeScale, tileW,
						tileH));
		}

		return al;
	}

	/**
	 * 
	 * 
	 * @param item
	 * @param pageId
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param smallScale
	 * @param largeScale
	 * @param maxWidth
	 *            The selected tile size
	 * @param maxHeight
	 *            The selected tile size
	 */
	private <T> Tile getRectWItemCopy(T item, int pageId, int left, int top,
			int width, int height, float smallScale, float largeScale,
			int maxWidth, int maxHeight) {

		Rect r = new Rect(left, top, left + width, top + height);

		// The flag is an exact float comparison of the two scales.
		return new Tile<T>(item, r, largeScale, pageId, maxWidth, maxHeight,
				(smallScale == largeScale));
	}

	/**
	 * Splits a page into tiles of the given size; the last column and row hold
	 * the remainder.
	 * 
	 * @param page
	 * @param pageId
	 * @param pageWidth
	 * @param pageHeight
	 * @param tileW
	 * @param tileH
	 * @param smallScale
	 * @param largeScale
	 */
	public Vector<Tile> getTiles(Page page, int pageId, float pageWidth,
			float pageHeight, int tileW, int tileH, float smallScale,
			float largeScale) {

		Vector<Tile> al = new Vector<Tile>();

		// Same split as getTilesWItemCopy, e.g. 1000 / 256 gives 3 full columns plus one of 232.
		double horizontalTiles = pageWidth / tileW;
		int lastLine_WholeNumber = (int) Math.floor(horizontalTiles);
		boolean wholeNumberTiles_WholeNumberPage = (lastLine_WholeNumber == Math
				.ceil(horizontalTiles));
		lastLine_WholeNumber *= tileW;
		int tileW_lastLine = (int) (pageWidth - lastLine_WholeNumber);

		lastLine_WholeNumber /= tileW;

		double verticalTiles = pageHeight / tileH;
		int verticalLine_WholeNumber = (int) Math.floor(verticalTiles);
		boolean wholeNumberTiles_WholeNumberVerticalPage = (verticalLine_WholeNumber == Math
				.ceil(verticalTiles));
		verticalLine_WholeNumber *= tileH;
		int tileH_lastVerticalLine = (int) (pageHeight - verticalLine_WholeNumber);

		verticalLine_WholeNumber /= tileH;

		for (int j = 0; j < verticalLine_WholeNumber; j++) {
			for (int i = 0; i < lastLine_WholeNumber; i++) {
				al.add(this.getRect(page, pageId, tileW * i, tileH * j, tileW,
						tileH, smallScale, largeScale, tileW, tileH));
			}
			if (!wholeNumberTiles_WholeNumberPage)
				al.add(this.getRect(page, pageId, lastLine_WholeNumber * tileW,
						tileH * j, tileW_lastLine, tileH, smallScale,
						largeScale, tileW, tileH));
		}

		if (!wholeNumberTiles_WholeNumberVerticalPage) {
			for (int i = 0; i < lastLine_WholeNumber; i++) {
				al.add(this.getRect(page, pageId, tileW * i,
						verticalLine_WholeNumber * tileH, tileW,
						tileH_lastVerticalLine, smallScale, largeScale, tileW,
						tileH));
			}
			if (!wholeNumberTiles_WholeNumberPage)
				al.add(this.getRect(page, pageId,
						lastLine_WholeNumber * tileW,
						verticalLine_WholeNumber * tileH, tileW_lastLine,
						tileH_lastVerticalLine, smallScale, largeScale, tileW,
						tileH));
		}

		return al;
	}

	/**
	 * 
	 * 
	 * @param page
	 * @param pageId
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param smallScale
	 * @param largeScale
	 * @param maxWidth
	 *            The selected tile size
	 * @param maxHeight
	 *            The selected tile size
	 */
	private Tile getRect(Page page, int pageId, int left, int top, int width,
			int height, float smallScale, float largeScale, int maxWidth,
			int maxHeight) {

		Rect r = new Rect(left, top, left + width, top + height);

		// Unlike getRectWItemCopy, this passes the Page and an extra true flag to Tile.
		return new Tile(page, r, largeScale, pageId, maxWidth, maxHeight,
				(smallScale == largeScale), true);
	}
}
