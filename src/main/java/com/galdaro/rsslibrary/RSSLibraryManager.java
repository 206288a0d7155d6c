/*
 * Copies the sections and channels of a plist configuration dict into the content provider
 * database, then syncs enabled channels: a CursorLoader query supplies the rows, and each row
 * becomes a fetch task on a single-thread executor. A static counter guarded by mLock tracks live
 * tasks. The success and error handlers decrement it, and the task that brings it to zero ends the
 * run, either reporting an offline error or handing old-item cleanup to a DeleteTask. An optional
 * AutoSyncThread polls preferences and posts doSync to the main thread. Call init or
 * getInstance(Context) before getInstance(), and setRSSDict before saveSectionsToDatabase.
 */
package com.galdaro.rsslibrary;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.classes.dao.ChannelDAO;
import com.galdaro.rsslibrary.classes.dao.SectionDAO;
import com.galdaro.rsslibrary.classes.dao.SectionDBDAO;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.rsslibrary.fetchers.NewsFetcher;
import com.galdaro.rsslibrary.fetchers.NewsFetcherRssStrategy;
import com.galdaro.rsslibrary.utils.Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RSSLibraryManager {

	private static final String LOG_TAG = RSSLibraryManager.class
			.getSimpleName();
	private static final String SECTIONS_KEY = "sections";
	private static final String CHANNELS_KEY = "channels";

	// -----------------------------------------
	// RSS Tags de la request
	// -----------------------------------------
	public final static String LIST_SUBTITLE_TAG_KEY = "tag";
	public final static String LIST_DATE_FORMAT_KEY = "list_date_format";
	public static final String LIST_SUBTITLE_KEY = "list_subtitle";
	public final static String DATE_INPUT_FORMAT = "E, d MMM yyyy HH:mm:ss Z";
	public static final String YOUTUBE_PATTERN_KEY = "youtubePattern";
	public static final String THUMBNAIL_PATTERN_KEY = "thumbnailPattern";
	/**
	 * The url that relative channel urls of the plist are resolved against.
	 */
	public static final String BASE_URL_KEY = "baseUrl";
  public static final String YOUTUBE_API_KEY_KEY = "youtubeApiKey";

  /**
   * String settings keyed by the public *_KEY constants; of these, only BASE_URL_KEY is read in
   * this class, when channels are saved.
   */
  private HashMap<String, String> mParameters;

	/**
	 * Shared instance; init replaces it unconditionally, and an earlier instance's AutoSyncThread
	 * keeps running unless stop was called on it first.
	 */
	private static RSSLibraryManager mInstance = null;

	// -----------------------------------------
	// Keys de la configuración de la librería
	// -----------------------------------------
	private static String PREFS_LASTSYNC_KEY = "pref_rss_last_synchronization_key";
	/**
	 * Storage period in milliseconds, stored as a string; a positive value becomes a cutoff
	 * timestamp for each sync run, and the default "-1" means no cutoff.
	 */
	private static String PREFS_STORE_KEY = "pref_rss_storage_settings_key";
	/**
	 * Auto-sync interval in milliseconds, stored as a string; the default "900000" is fifteen
	 * minutes, and a value of zero or less turns periodic sync off.
	 */
	private static String PREFS_SYNC_KEY = "pref_rss_synchronization_key";

	// -----------------------------------------
	// Tiempo límite para filtrar noticias de x días
	// -----------------------------------------
	private long mTimeThreshold;

	/**
	 * May be null, so every callback is guarded; success and error callbacks run on the executor
	 * thread, not the main thread.
	 */
	private SyncListener mSyncListener = null;
	private Context mContext;
	/**
	 * Set by the cursor sync methods and used by AutoSyncThread; until one of them has run it is
	 * null, so an automatic doSync(null) does nothing.
	 */
	private Activity mActivity;
	/**
	 * Must be set before saveSectionsToDatabase, because getSections dereferences it without a
	 * check.
	 */
	private Dict mConfigDict;

	// -----------------------------------------
	// Thread que se encarga de la checkear si la hora en la que se requiere
	// el refresco automatico se ha cumplido
	// -----------------------------------------
	private AutoSyncThread mAutoSyncThread;

	// -----------------------------------------
	// Ejecutor de un solo hilo para las tareas de sincronización
	// -----------------------------------------
	private ThreadPoolExecutor mExecutor;

	// -----------------------------------------
	// Objeto para sincronizar el control de noticias que han sido recibidas por
	// los
	// threads para asi conocer cuando han finalizado todos
	// -----------------------------------------
	private static final Object mLock = new Object();
	/**
	 * Number of SyncRunnables queued or running; static, so it is shared by every instance, and
	 * zero means no sync is in progress.
	 */
	private static int mNumberOfTasksAlive;

	// -----------------------------------------
	// Arrays de Sections y Section actual
	// -----------------------------------------
	private Section[] mSections;
	/**
	 * Section being processed by the saveChannelsToDatabase loop; its database id is stamped onto
	 * that section's channels.
	 */
	private Section mSection;

	/**
	 * Always builds a new instance, even when one exists.
	 */
	public static RSSLibraryManager init(Context context) {
		mInstance = new RSSLibraryManager(context);
		return mInstance;
	}

	public static RSSLibraryManager getInstance() {
		return mInstance;
	}

	/**
	 * The context is used only when no instance exists yet; otherwise it is ignored.
	 */
	public static RSSLibraryManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = RSSLibraryManager.init(context);
		}
		return mInstance;
	}

	private RSSLibraryManager(Context context) {
		mContext = context;
		mParameters = new HashMap<String, String>();
		// One core thread, one maximum thread and an unbounded queue, so channels are fetched one
		// at a time in submission order; the keep-alive does not apply to the core thread by
		// default.
		mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>());
	}

	public Context getContext() {
		return mContext;
	}

	public void setRSSDict(Dict dict) {
		mConfigDict = dict;
	}

	public Dict getRSSDict() {
		return mConfigDict;
	}

  public void setParameters(HashMap<String, String> parameters) {
    this.mParameters = parameters;
  }

  public HashMap<String, String> getParameters() {
    return this.mParameters;
  }

	public void setListener(SyncListener listener) {
		mSyncListener = listener;
	}

	private Array getSections() {
		return mConfigDict.getConfigurationArray(SECTIONS_KEY);
	}

	/**
	 * From an url String returns an String which contains the file name of that
	 * URL
	 * 
	 * @param url
	 * @return file name of an URL
	 */
	public String getFileFromURL(String url) {
		// For "a/b/img.png" the last piece "img.png" is returned; trailing empty pieces are
		// dropped by split, so "a/b/" gives "b", and "/" splits to an empty array, which returns
		// null.
		String[] split = url.split("/");
		if (split.length > 0) {
			return split[split.length - 1];
		}
		return null;
	}

	/**
	 * Assumes the entry at position is a Dict whose "channels" value is an Array; any other type
	 * fails the casts.
	 */
	private Array getChannelsForSection(int position) {
		Dict dict = (Dict) getSections().get(position);
		return (Array) dict.getConfigMap().get(CHANNELS_KEY);
	}

	/**
	 * Sections are written first, and channels only if that insert succeeds, because each channel
	 * needs its section's database id.
	 */
	public void saveSectionsToDatabase(Activity activity) {

		// get sections from plist
		mSections = SectionDAO.newInstance(activity, getSections())
				.findAllSections();

		// save section info to database
		if (SectionDAO.newInstance(activity, activity.getContentResolver())
				.insertOrUpdate(mSections)) {
			// if success, save channels
			saveChannelsToDatabase(activity);
		}

	}

	private void saveChannelsToDatabase(Activity activity) {
		ArrayList<Channel> allChannels = new ArrayList<Channel>();
		ArrayList<Channel> sectionChannels;

		// Sections are re-read from the database to get their ids; the loop pairs database row n
		// with plist section n, so both must have the same count and order.
		mSections = SectionDBDAO.newInstance(activity,
				activity.getContentResolver()).findAllSections();

		for (int position = 0; position < mSections.length; position++) {
			mSection = mSections[position];

			Array channels = getChannelsForSection(position);
			sectionChannels = new ArrayList<Channel>(Arrays
					.asList(ChannelDAO.newInstance(channels).findAllChannels()));

			for (Channel channel : sectionChannels) {
				channel.setSectionId(mSection.getId());
				if (mParameters.get(BASE_URL_KEY) != null) {
					// Relative channel urls are resolved against the base: with a base ending in
					// "/feeds/", "news.xml" becomes ".../feeds/news.xml", while a base ending in
					// "/feeds" replaces that segment; absolute urls are unchanged.
					channel.setUrl(URI.create(mParameters.get(BASE_URL_KEY)).resolve(channel.getUrl()).toString());
				}
			}

			allChannels.addAll(sectionChannels);
		}

		Channel[] channelsArray = allChannels.toArray(new Channel[allChannels
				.size()]);

		// All channels of all sections are written in one batch.
		ChannelDAO.newInstance(activity.getContentResolver()).insertOrUpdate(
				channelsArray);
	}

	/**
	 * Skipped while tasks are alive; otherwise the query runs on a loader, and each delivered
	 * cursor starts a sync.
	 */
	public void doSync(final Activity activity) {

		if (isSyncing()) {
			Log.d(LOG_TAG, "Ignoramos la sincronización por haber una en curso");
			return;
		}

		if (activity != null) {

			LoaderManager loaderManager = activity.getLoaderManager();
			final int loaderId = 0;
			LoaderManager.LoaderCallbacks<Cursor> callbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					String[] projection = null;
					// canales habilitados de tipo actualizable (0 ó 6)
					String selection = "enabled=1 AND (feedType=0 OR feedType=6)";
					String[] selectionArgs = null;
					String sortOrder = "_id ASC";
					return new CursorLoader(mContext,
							DBContract.ChannelEntry.CONTENT_URI, projection, selection,
							selectionArgs, sortOrder);
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
					syncChannelsFromCursor(activity, cursor);
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					// ignore
				}
			};
			// Restarting id 0 discards any earlier loader under that id, including one started by
			// doSyncForChannel; a CursorLoader also redelivers when the observed data changes,
			// which runs the sync callback again.
			loaderManager.restartLoader(loaderId, null, callbacks);
		}
	}

	/**
	 * Runs the same query as doSync and filters in Java; a channel that is disabled or of another
	 * feed type is not in the cursor, so nothing fires, not even onStartSyncing.
	 */
	public void doSyncForChannel(final Activity activity, final int channelID) {

		if (isSyncing()) {
			Log.d(LOG_TAG, "Ignoramos la sincronización por haber una en curso");
			return;
		}

		if (activity != null) {

			LoaderManager loaderManager = activity.getLoaderManager();

			final int loaderId = 0;
			LoaderManager.LoaderCallbacks<Cursor> callbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					String[] projection = null;
					// canales habilitados de tipo actualizable (0 ó 6)
					String selection = "enabled=1 AND (feedType=0 OR feedType=6)";
					String[] selectionArgs = null;
					String sortOrder = "_id ASC";
					return new CursorLoader(mContext,
							DBContract.ChannelEntry.CONTENT_URI, projection, selection,
							selectionArgs, sortOrder);
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
					syncChannelsFromCursorWithChannelID(activity, cursor,
							channelID);
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					// ignore
				}
			};
			loaderManager.restartLoader(loaderId, null, callbacks);
		}
	}

	public void syncChannelsFromCursorWithChannelID(Activity activity,
			Cursor cursor, int channelID) {

		mActivity = activity;

		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		int enabledIndex = cursor.getColumnIndex("enabled");
		int feedTypeIndex = cursor.getColumnIndex("feedType");
		int feedSourceTypeIndex = cursor
				.getColumnIndex("feedSourceType");
		int lastModifiedIndex = cursor
				.getColumnIndex("lastModified");
		int channelPropertiesIndex = cursor
				.getColumnIndex("channelProperties");
		int imageLeftOnIndex = cursor.getColumnIndex("imageLeftOn");
		int imageLeftOffIndex = cursor
				.getColumnIndex("imageLeftOff");
		int urlIndex = cursor.getColumnIndex("url");
		int orderNumIndex = cursor.getColumnIndex("orderNum");
		int sectionIdIndex = cursor.getColumnIndex("sectionId");

		String storePeriod = PreferenceManager
				.getDefaultSharedPreferences(mContext).getString(
						PREFS_STORE_KEY, "-1");
		// Turns the stored period into a cutoff: a period of 86400000 at time T gives T -
		// 86400000; zero or negative values are kept, so -1 later skips the DeleteTask, while 0
		// still runs it with a cutoff of 0.
		mTimeThreshold = Utils.parseIntWithDefaultValue(storePeriod,
				-1);

		if (mTimeThreshold > 0) {
			mTimeThreshold = System.currentTimeMillis() - mTimeThreshold;
		}

		boolean hasEntries = cursor.moveToFirst();
		if (hasEntries) {


			do {

				// Every row is scanned; only the row whose id equals channelID is queued.
				int id = cursor.getInt(idIndex);

				if (id == channelID) {

					// onStartSyncing fires only when the row for channelID is found.
					if (mSyncListener != null) {
						mSyncListener.onStartSyncing();
					}

					Channel channel = new Channel();
					channel.setId(cursor.getInt(idIndex));
					channel.setName(cursor.getString(nameIndex));
					channel.setEnabled(cursor.getInt(enabledIndex) == 1 ? true
							: false);
					channel.setFeedType(cursor.getInt(feedTypeIndex));
					channel.setFeedSourceType(cursor
							.getInt(feedSourceTypeIndex));
					channel.setLastModified(cursor.getLong(lastModifiedIndex));
					channel.setChannelProperties(cursor
							.getString(channelPropertiesIndex));
					channel.setImageLeftOn(cursor.getString(imageLeftOnIndex));
					channel.setImageLeftOff(cursor.getString(imageLeftOffIndex));
					channel.setUrl(cursor.getString(urlIndex));
					channel.setOrderNum(cursor.getInt(orderNumIndex));

					onSyncingStart(channel, mTimeThreshold, mContext);

					channel.setSectionId(cursor.getInt(sectionIdIndex));

				}
			} while (cursor.moveToNext());
		}
	}

	public void syncChannelsFromCursor(Activity activity, Cursor cursor) {

		mActivity = activity;

		/* cursor columns indexes */
		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		int enabledIndex = cursor.getColumnIndex("enabled");
		int feedTypeIndex = cursor.getColumnIndex("feedType");
		int feedSourceTypeIndex = cursor
				.getColumnIndex("feedSourceType");
		int lastModifiedIndex = cursor
				.getColumnIndex("lastModified");
		int channelPropertiesIndex = cursor
				.getColumnIndex("channelProperties");
		int imageLeftOnIndex = cursor.getColumnIndex("imageLeftOn");
		int imageLeftOffIndex = cursor
				.getColumnIndex("imageLeftOff");
		int urlIndex = cursor.getColumnIndex("url");
		int orderNumIndex = cursor.getColumnIndex("orderNum");
		int sectionIdIndex = cursor.getColumnIndex("sectionId");

		String storePeriod = PreferenceManager
				.getDefaultSharedPreferences(mContext).getString(
						PREFS_STORE_KEY, "-1");
		mTimeThreshold = Utils.parseIntWithDefaultValue(storePeriod,
				-1);

		if (mTimeThreshold > 0) {
			mTimeThreshold = System.currentTimeMillis() - mTimeThreshold;
		}

		boolean hasEntries = cursor.moveToFirst();
		if (hasEntries) {

			// onStartSyncing fires only for a non-empty cursor; an empty one produces no callbacks
			// and leaves the counter at zero.
			if (mSyncListener != null) {
				mSyncListener.onStartSyncing();
			}

			do {

				Channel channel = new Channel();
				channel.setId(cursor.getInt(idIndex));
				channel.setName(cursor.getString(nameIndex));
				channel.setEnabled(cursor.getInt(enabledIndex) == 1 ? true
						: false);
				channel.setFeedType(cursor.getInt(feedTypeIndex));
				channel.setFeedSourceType(cursor.getInt(feedSourceTypeIndex));
				channel.setLastModified(cursor.getLong(lastModifiedIndex));
				channel.setChannelProperties(cursor
						.getString(channelPropertiesIndex));
				channel.setImageLeftOn(cursor.getString(imageLeftOnIndex));
				channel.setImageLeftOff(cursor.getString(imageLeftOffIndex));
				channel.setUrl(cursor.getString(urlIndex));
				channel.setOrderNum(cursor.getInt(orderNumIndex));

				// One task is queued per row; the Channel object passed here is the one the task
				// fetches with.
				onSyncingStart(channel, mTimeThreshold, mContext);

				channel.setSectionId(cursor.getInt(sectionIdIndex));

			} while (cursor.moveToNext());
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Indica si hay tareas de sincronización en curso
	 */
	private boolean isSyncing() {
		// The counter is read under the same lock that the handlers use to change it.
		synchronized (mLock) {
			if (mNumberOfTasksAlive > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Does nothing while a thread exists; after stop, a fresh thread is created.
	 */
	public void start() {

		/**
		 * Método que se encarga de comprobar si se puede realizar descargas
		 * automáticas y se comprueba si la descarga se tiene que realizar
		 * basándonos en el parámetro PREFS_SYNC_KEY
		 */
		if (mAutoSyncThread == null) {
			mAutoSyncThread = new AutoSyncThread();
			mAutoSyncThread.start();
		}
	}

	public void stop() {
		if (mAutoSyncThread != null) {
			// The flag ends the loop, and the interrupt wakes the thread from sleep so it sees the
			// flag sooner.
			mAutoSyncThread.abort();
			mAutoSyncThread.interrupt();
			mAutoSyncThread = null;
		}
	}

	/**
	 * Arranque de una tarea de sincronización de un Channel
	 * 
	 * @param channel
	 * @param timeThreshold
	 * @param context
	 */
	private void onSyncingStart(Channel channel, long timeThreshold,
			Context context) {

		synchronized (mLock) {
			// Incremented before the task is submitted, so that task's own decrement cannot happen
			// first.
			mNumberOfTasksAlive++;
		}

		mExecutor.execute(new SyncRunnable(channel, timeThreshold, context));

		Log.d(LOG_TAG, "Remaining [ " + mNumberOfTasksAlive + " ] Añadido : "
				+ channel.getName());

	}

	/**
	 * Evento de la tarea de sincronización terminada con éxito
	 * 
	 * @param channel
	 */
	private void onSyncingSuccess(Channel channel, JSONObject response) {

		boolean finishAllThreads;
		synchronized (mLock) {
			// Decrement and zero test share one lock, so only the task that ends at zero sees
			// finishAllThreads as true.
			mNumberOfTasksAlive--;
			finishAllThreads = (mNumberOfTasksAlive == 0);
		}

		if (mSyncListener != null) {
			// The channel with id 1 also triggers onFirstChannelSynchronized, before the
			// per-channel callback.
			if (channel.getId() == 1) {
				mSyncListener.onFirstChannelSynchronized();
			}
			mSyncListener.onChannelSynchronized(channel.getId());

		}

		Log.d(LOG_TAG, "Remaining [ " + mNumberOfTasksAlive
				+ " ] Sincronizado ** OK ** : " + channel.getName());

		// hasErrors reflects only the task that finished last: if channel 2 fails and channel 3
		// succeeds last, the run ends with false.
		if (finishAllThreads) {
			onSyncingFinish(false);
		}
	}

	/**
	 * Evento de la tarea de sincronización terminada con errores
	 * 
	 * @param channel
	 */
	private void onSyncingError(Channel channel) {

		boolean finishAllThreads;
		synchronized (mLock) {
			mNumberOfTasksAlive--;
			finishAllThreads = (mNumberOfTasksAlive == 0);
		}

		Log.d(LOG_TAG, "Remaining [ " + mNumberOfTasksAlive
				+ " ] Sincronizado ** ERROR ** : " + channel.getName());

		if (mSyncListener != null) {
			mSyncListener.onErrorSyncingChannel(channel.getId(),
					channel.getName());
		}

		if (finishAllThreads) {
			onSyncingFinish(true);
		}
	}

	/**
	 * Evento de finalización de sincronización de todos los Channel
	 * 
	 * @param hasErrors
	 */
	private void onSyncingFinish(boolean hasErrors) {

		// The error callback is used only when the last task failed, the device is offline and a
		// listener exists; in every other case the run goes on to cleanup or completion.
		if (hasErrors && !Utils.isConnected(mContext) && mSyncListener != null) {
			mSyncListener.onErrorSyncing();
		} else {
			if (mTimeThreshold != -1) {
				// With a cutoff set, the listener goes to the DeleteTask and onFinishSyncing is
				// not called here.
				DeleteTask deleteTask = new DeleteTask(getContext(),
						mTimeThreshold, mSyncListener);
				if (!deleteTask.isRunning()) {
					deleteTask.execute();
				}
			} else {
				if (mSyncListener != null) {
					mSyncListener.onFinishSyncing();
				}
			}
		}
	}

	/**
	 * Holds its own copy of the channel, cutoff and context captured when it was queued, so a
	 * later sync run's cutoff does not affect it.
	 */
	private class SyncRunnable implements Runnable {

		Channel mChannel;
		private long mTimeThreshold;
		private Context mContext;

		SyncRunnable(Channel channel, long timeThreshold, Context context) {

			mChannel = channel;
			mTimeThreshold = timeThreshold;
			mContext = context;
		}

		@Override
		public void run() {
			// Only source type 0 is fetched, through the RSS strategy; any other type is reported
			// as a channel error.
			switch (mChannel.getFeedSourceType()) {
			case 0:
        NewsFetcherRssStrategy strategy = new NewsFetcherRssStrategy();
				NewsFetcher fetcher = new NewsFetcher(strategy);
				int count = fetcher.parse(mChannel, mTimeThreshold, mContext);
				// A count of zero or more, including zero new items, counts as success; a negative
				// count is an error.
				if (count >= 0) {
					onSyncingSuccess(mChannel, null);
				} else {
					onSyncingError(mChannel);
				}
				break;
			default:
				onSyncingError(mChannel);
				break;
			}
		}
	};

	/**
	 * THREAD que se encarga de comprobar que se tiene que realizar descargas
	 */
	public class AutoSyncThread extends Thread {

		/**
		 * Seconds between preference checks.
		 */
		private final static int CHECK_EVERY = 15;

		private boolean mIsStopped = false;

		/**
		 * Toasts and the LoaderManager used by doSync must run on the main thread, so work is
		 * posted here.
		 */
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());

		public void abort() {
			mIsStopped = true;
		}

		public void run() {
			while (!mIsStopped) {
				try {
					// comprueba si se tiene que realizar refresco automático
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					String syncIntervalString = prefs.getString(PREFS_SYNC_KEY,
							"900000");
					long lastSync = prefs.getLong(PREFS_LASTSYNC_KEY, -1);
					long syncInterval = Utils.parseIntWithDefaultValue(
							syncIntervalString, -1);
					// With lastSync -1 and interval -1, the deadline is -2, so the first sync
					// happens once; with interval 900000 and last sync L, sync happens after L +
					// 900000.
					if ((syncInterval > 0 || lastSync == -1)
							&& System.currentTimeMillis() > (lastSync + syncInterval)) {
						final boolean firstSync = (lastSync == -1);
						final boolean autoSync = (syncInterval > 0);
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (firstSync) {
									// The first-sync toast uses the application context, so it can
									// show before any activity is known.
									Toast.makeText(mContext, R.string.toast_first_sync,
											Toast.LENGTH_SHORT).show();
								} else if (autoSync && mActivity != null) {
									Toast.makeText(mActivity,
											R.string.toast_auto_sync,
											Toast.LENGTH_SHORT).show();
								}
								// lanza refresco
								doSync(mActivity);
							}
						});
						// 285000 ms plus the 15 s check below spaces automatic syncs at least 300
						// seconds apart.
						sleep(285000L);
					}
					Log.d(LOG_TAG,
							"Checked at " + System.currentTimeMillis());
					sleep(CHECK_EVERY * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
