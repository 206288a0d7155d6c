/*
 * Singleton client that collects analytics events and hands them to a sender, and keeps a keyed
 * store of "lazy" events that stay open until they are popped and sent. One of the init overloads
 * must run before MAS(), which throws otherwise; the first init builds the device event, the
 * sender and a single-thread executor, and later init calls only refresh the location. Every event
 * send runs on that executor: checkUpdateDeviceInfo runs first, then the optional filter, then the
 * sender. lazyStorage maps a key to an event, and groupStorage maps a group key to the event keys
 * pushed under it, so popping a group also removes its events from lazyStorage.
 */
package com.galdaro.mas.android.library.v3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.utils.PMAppStateUtilSupport;
import com.galdaro.mas.android.library.utils.StandardPreferences;
import com.galdaro.mas.android.library.utils.ThreadUtils;
import com.galdaro.mas.android.library.utils.VersionUtils;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.debugger.MASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.filter.MASFilter;
import com.galdaro.mas.android.library.v3.gcm.GCMIntentService;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASDeviceEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.MASVisualConfiguration;
import com.galdaro.mas.android.library.v3.notificationpreference.MASPreferences;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragment;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragmentSupport;
import com.galdaro.mas.android.library.v3.sender.MASSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MASClient implements IMASClient {

	// ///////////////////////////////////////////

	// /
	// / Propiedades basicas
	// /

	// ///////////////////////////////////////////

	private MASSender sender;
	/**
	 * When null, no filtering is done; setFilter casts to MASFilter, so an IMASFilter of any other
	 * class fails with ClassCastException.
	 */
	private MASFilter filter;
	/**
	 * The log calls in this class go through the static MASDebugger.log, not through this field.
	 */
	private MASDebugger debugger;


	// ///////////////////////////////////////////

	// /
	// / Singleton
	// /

	// ///////////////////////////////////////////

	private boolean initialized = false;
	private static MASClient instance;
	/**
	 * When null, throwException rethrows; otherwise the handler receives the exception and the
	 * calling method carries on.
	 */
	private IExceptionHandler exceptionHandler;
	private MASDeviceEvent currentDevice;
	/**
	 * Copy of the device event as last sent; it is null until the first send, so the first check
	 * always sends.
	 */
	private MASDeviceEvent lastSentDevice;
	/**
	 * A single thread, so queued sends run one at a time in the order they were submitted.
	 */
	private ExecutorService senderThread;
	public boolean ignoreNextSessionExpiry = false;
	private String appSecret;


	// ///////////////////////////////////////////

	// /
	// / Push Token
	// /

	// ///////////////////////////////////////////

	private static String Token;
	/**
	 * Returns the registration id read in registerForPushNotifications, which is an empty string
	 * if registration had not yet completed.
	 */
	@Override
	public String getMASClientToken(){
		return Token;
	}

	// ///////////////////////////////////////////

	// /
	// / Lazy Events
	// /

	// ///////////////////////////////////////////

	private HashMap<String, IMASEvent> lazyStorage = new HashMap<String, IMASEvent>();
	/**
	 * Group key to the list of event keys pushed under it; entries are only appended, so a key
	 * pushed twice appears twice.
	 */
	private HashMap<String, ArrayList<String>> groupStorage = new HashMap<String, ArrayList<String>>();

	/**
	 * Set only through the six-argument init.
	 */
	private MASVisualConfiguration visualConfiguration;
	private PMAppStateUtil appStateController;
	/**
	 * Null unless init ran with useAuthentication or setMASPreferencesSandobox was called; the
	 * notification getters throw while it is null.
	 */
	private MASPreferences preferences;
	public MASPreferences getPreferences() {
		return preferences;
	}

	/**
	 * The queued job sleeps before the first device check, and since the executor has one thread,
	 * any event sent right after init waits behind that sleep.
	 */
	private MASClient(Context context, String appSecret, boolean isSandbox, boolean useCountryForStatistics) {
		currentDevice = new MASDeviceEvent(context);
		currentDevice.setSandbox(isSandbox);
		sender = new MASSender(context, appSecret, PM_UUID.getID(), useCountryForStatistics);
		senderThread = Executors.newSingleThreadExecutor();
		senderThread.execute(new Runnable() {
			@Override
			public void run() {
				ThreadUtils.silentSleep(5000L, 2);
				checkUpdateDeviceInfo();
			}
		});
	}

	/**
	 * PM_UUID is initialised before the constructor because the constructor reads PM_UUID.getID();
	 * on later calls the arguments are ignored and only the location is refreshed.
	 */
	public static synchronized IMASClient init(Context context, String appSecret, boolean isSandbox, boolean useCountryForStatistics) {
		if (instance == null) {
			PM_UUID.init(context);
			StandardPreferences.init(context);
			instance = new MASClient(context, appSecret, isSandbox, useCountryForStatistics);
			// MAS() checks this flag as well as the instance.
			instance.initialized = true;
			instance.appSecret = appSecret;
		} else {
			instance.getSender().getLocationReceiver().refreshLocation(context);
		}
		return instance;
	}

	/**
	 * Lifecycle hooks and preferences are installed only when this is the first init call overall;
	 * if the Context overload ran first, this branch is skipped.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static synchronized IMASClient init(Application app, String applicationSecret, boolean isSandbox, boolean useCountryForStatistics,
											   boolean useAuthentication) {
		if (instance == null) {
			Context context = app.getApplicationContext();
			instance = (MASClient)init(context, applicationSecret, isSandbox, useCountryForStatistics);
			// On older versions the listener goes to the support singleton and appStateController
			// stays null.
			if (VersionUtils.isIceCreamSandwichOrHigher()) {
				instance.appStateController = new PMAppStateUtil();
				instance.appStateController.addOnAppChangedListener(new MASAppStateHelper(instance));
				app.registerActivityLifecycleCallbacks(instance.appStateController);
				app.registerComponentCallbacks(instance.appStateController);
			} else {
				PMAppStateUtilSupport.get().setOnAppChangedListener(new MASAppStateHelper(instance));
			}
			if (useAuthentication) {
				instance.preferences = MASPreferences.init(app, applicationSecret);
			}
		} else {
			instance.getSender().getLocationReceiver().refreshLocation(app.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Inicializa el cliente y guarda la configuración visual.
	 */
	public static synchronized IMASClient init(Application context, String applicationSecret, boolean isSandbox,
			boolean useCountryForStatistics, boolean useAuthentication, MASVisualConfiguration visualConfiguration) {

		// The visual configuration is set on every call, so a later call replaces it even when the
		// instance already existed.
		IMASClient res = init(context, applicationSecret, isSandbox, useCountryForStatistics, useAuthentication);
		instance.setVisualConfiguration(visualConfiguration);
		return res;
	}

	/**
	 * If checkDevice or checkManifest throws, the trace is printed and nothing else happens.
	 * Otherwise, with no stored id and a senderId, registration is started; in every other case
	 * the id, possibly empty, goes to setPushToken, which resends device info.
	 */
	@Override
	public IMASClient registerForPushNotifications(Context context, String senderId, int iconResId, Class<? extends Activity> destinationClass) {
		boolean checkDevice = false;
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			checkDevice = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (checkDevice) {
			// Stored in static fields of GCMIntentService, so the last call wins for the whole
			// process.
			GCMIntentService.ICON_RES_ID = iconResId;
			GCMIntentService.INTENT_CLASS = destinationClass;
			String regId = GCMRegistrar.getRegistrationId(context);
			if (regId.equals("") && senderId != null)
				GCMRegistrar.register(context, senderId);
			else
				setPushToken(regId);
            Token = regId;
		}
		return this;
	}

	/**
	 * Throws IllegalStateException until init has run.
	 */
	public static synchronized IMASClient MAS() {
		if (instance == null || !instance.initialized) {
			throw new IllegalStateException("Se ha de inicializar el singleton con la llamada init");
		}
		return instance;
	}

	@Override
	public IMASFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(IMASFilter filter) {
		this.filter = (MASFilter) filter;
	}

	@Override
	public void removeFilter() {
		this.filter = null;
	}

	@Override
	public IMASDebugger getDebugger() {
		return debugger;
	}

	@Override
	public void setDebugger(IMASDebugger debugger) {
		this.debugger = (MASDebugger) debugger;
	}

	@Override
	public void setExceptionHandler(IMASClient.IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * With a handler set, the caller continues past the failed check: a duplicate pushEventLazy
	 * overwrites the stored event, and popEventLazy or getEventLazy on a missing key returns null.
	 */
	private void throwException(RuntimeException exception) {
		if (exceptionHandler == null) {
			throw exception;
		} else {
			exceptionHandler.onExceptionRaised(exception);
		}
	}

	@Override
	public IMASClient setPushToken(String token) {
		currentDevice.setPushToken(token);
		checkUpdateDeviceInfo();
		return this;
	}

	@Override
	public IMASClient setSandbox(boolean isSandbox) {
		currentDevice.setSandbox(isSandbox);
		checkUpdateDeviceInfo();
		return this;
	}

	@Override
	public IMASClient setServiceUrl(String url) {
		sender.setServiceUrl(url);
		return this;
	}

	/**
	 * Synchronized because it runs both on the executor and on the caller's thread through
	 * setPushToken and setSandbox. The time zone is refreshed first so that a zone change counts
	 * as a difference, and a copy is kept so that later changes to currentDevice are detected.
	 */
	private synchronized void checkUpdateDeviceInfo() {
		currentDevice.updateTimeZone();
		if (!currentDevice.equals(lastSentDevice)) {
			sender.sendPriorityEvent(currentDevice);
			lastSentDevice = currentDevice.copy();
			MASDebugger.log(IMASDebugger.LOG_PHASE.ADDED, currentDevice.getEventId(), currentDevice.toString());
		}
	}

	@Override
	public void sendEvent(final IMASEvent ev) {
		sendEvent((MASEvent) ev, false);
	}

	@Override
	public void sendUniqueEvent(final IMASEvent ev) {
		sendEvent((MASEvent) ev, true);
	}

	/**
	 * The filter is read when the job runs, not when it is queued, so a filter set after this call
	 * still applies to the event.
	 */
	private void sendEvent(final MASEvent ev, final boolean unique) {
		senderThread.execute(new Runnable() {
			@Override
			public void run() {
				checkUpdateDeviceInfo();
				if (filter != null) {
					if (!filter.canSendEvent(ev)) {
						MASDebugger.log(IMASDebugger.LOG_PHASE.DISCARDED, ev.getEventId(), ev.toString());
						return;
					}
				}
				if (unique) {
					sender.sendUniqueEvent(ev);
				} else {
					sender.send(ev);
				}
				MASDebugger.log(IMASDebugger.LOG_PHASE.ADDED, ev.getEventId(), ev.toString());
			}
		});
	}

	// ///////////////////////////////////////////

	// /
	// / Lazy Events
	// /

	// ///////////////////////////////////////////

	private int keyCounter = 0;

	@Override
	public boolean hasEventLazy(String key) {
		return lazyStorage.containsKey(key);
	}

	@Override
	public synchronized String pushEventLazy(IMASEvent event) {
		// Pre-increment, so keys run "1", "2", …; named keys must not be all digits, so they can't
		// collide with these.
		String key = String.valueOf(++keyCounter);
		lazyStorage.put(key, event);
		return key;
	}

	@Override
	public synchronized void pushEventLazy(String key, IMASEvent event) {
		if (lazyStorage.containsKey(key)) {
			throwException(new IllegalStateException("The key [ " + key + " ] is already in use."));
		}

		// The pattern also matches the empty string, so "" is rejected. This throws directly
		// rather than going through the handler.
		if (key.matches("[0-9]*")) {
			throw new IllegalArgumentException("The key [ " + key + " ] can't be a number.");
		}

		lazyStorage.put(key, event);
	}

	@Override
	public synchronized IMASEvent popEventLazy(String key) {
		if (!lazyStorage.containsKey(key)) {
			throwException(new IllegalStateException("The key [ " + key + " ] does not match with any event. Have you call pushEventLazy?"));
		}

		return lazyStorage.remove(key);
	}

	@Override
	public synchronized IMASEvent getEventLazy(String key) {
		if (!lazyStorage.containsKey(key)) {
			throwException(new IllegalStateException("The key [ " + key + " ] does not match with any event. Have you call pushEventLazy?"));
		}

		return lazyStorage.get(key);
	}

	@Override
	public void pushEventLazy(String groupKey, String key, IMASEvent event) {

		// The group list is created on first use. The key is appended before the named overload
		// stores the event, so if that overload throws, the key stays in the group.
		ArrayList<String> keys = groupStorage.get(groupKey);
		if (keys == null) {
			keys = new ArrayList<String>();
			groupStorage.put(groupKey, keys);
		}
		keys.add(key);
		pushEventLazy(key, event);
	}

	@Override
	public ArrayList<IMASEvent> popGroupEventsLazy(String ownerID) {
		ArrayList<IMASEvent> groupEvents = new ArrayList<IMASEvent>();
		// Removing the group entry and then each of its keys empties both maps. A key already
		// popped some other way yields a null element in the result.
		ArrayList<String> keys = groupStorage.remove(ownerID);
		if (keys != null) {
			for (String key : keys) {
				if (key != null)
					groupEvents.add(lazyStorage.remove(key));
			}
		}

		return groupEvents;
	}

	@Override
	public ArrayList<IMASEvent> popDifferentGroupEventsLazy(String ownerID) {
		ArrayList<IMASEvent> groupEvents = new ArrayList<IMASEvent>();

		// Copia a temporal
		ArrayList<String> tmpKeys = new ArrayList<String>();
		// Keys are copied first because popGroupEventsLazy removes entries from groupStorage while
		// this loop runs; iterating keySet directly would throw ConcurrentModificationException.
		tmpKeys.addAll(groupStorage.keySet());

		// Recorre la copia y elimina
		Iterator<String> it = tmpKeys.iterator();
		String item;
		while (it.hasNext()) {
			item = it.next();
			if (!item.equals(ownerID) && !item.equals("kReadSection"))
				groupEvents.addAll(popGroupEventsLazy(item));
		}

		return groupEvents;
	}

	@Override
	public ArrayList<IMASEvent> getGroupEventsLazy(String ownerID) {
		ArrayList<IMASEvent> groupEvents = new ArrayList<IMASEvent>();
		ArrayList<String> keys = groupStorage.get(ownerID);
		if (keys != null) {
			for (String key : keys) {
				if (key != null)
					groupEvents.add(lazyStorage.get(key));
			}
		}

		return groupEvents;
	}

	@Override
	public boolean isNotificationEnabled(boolean forced) {
		if (preferences == null) {
			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}
		return preferences.isNotificationEnabled(forced);
	}

	@Override
	public NotificationsFragment getNotificationFragment() {
		if (preferences == null) {
			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}
		return preferences.newFragmentInstance();
	}

	@Override
	public MASPreferences getMASPreferences() {
		return preferences;
	}

	@Override
	public NotificationsFragment getNotificationFragment(int layoutId) {
		if (preferences == null) {
			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}
		return preferences.newFragmentInstance(layoutId);
	}

	@Override
	public NotificationsFragmentSupport getNotificationFragmentSupport() {
		if (preferences == null) {
			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}
		return preferences.newSupportFragmentInstance();
	}

	@Override
	public NotificationsFragmentSupport getNotificationFragmentSupport(int layoutId) {
		if (preferences == null) {
			throw new IllegalArgumentException("MASPreferences no esta inicializado!!");
		}
		return preferences.newSupportFragmentInstance(layoutId);
	}

	/**
	 * Replaces any existing preferences with ones built for the given base URL.
	 */
	@Override
	public void setMASPreferencesSandobox(Context context, String applicationSecret, String baseURL) {
		preferences = MASPreferences.init(context, applicationSecret, baseURL);
	}

	@Override
	public MASVisualConfiguration getMASVisualConfiguration() {
		return visualConfiguration;
	}

	@Override
	public ArrayList<IMASEvent> getWasPlayingEvents() {
		ArrayList<IMASEvent> playingEvents = new ArrayList<IMASEvent>();
		Iterator<Map.Entry<String, IMASEvent>> it = lazyStorage.entrySet().iterator();
		IMASEvent ev;
		while (it.hasNext()) {
			ev = it.next().getValue();
			if (ev.getWasPlaying()) {
				playingEvents.add(ev);
			}
			it.remove();
		}
		return playingEvents;
	}

	@Override
	public ArrayList<IMASEvent> popAllLazyEvents() {
		ArrayList<IMASEvent> lazyEvents = new ArrayList<IMASEvent>();

		for (Map.Entry<String, IMASEvent> pairs : lazyStorage.entrySet()) {
			lazyEvents.add(pairs.getValue());
		}

		// Elimina todos
		lazyStorage.clear();

		return lazyEvents;
	}

	@Override
	public HashMap<String, IMASEvent> getAllLazyEvents() {

		return lazyStorage;
	}

	@Override
	public void setLazyEvents(HashMap<String, IMASEvent> lazyEvents) {
		lazyStorage = lazyEvents;
	}

	@Override
	public HashMap<String, ArrayList<String>> getGroupStorage() {
		return groupStorage;
	}

	private void setVisualConfiguration(MASVisualConfiguration visualConfiguration) {
		this.visualConfiguration = visualConfiguration;
	}

	@Override
	public String getAppSecret() {
		return this.appSecret;
	}

	@Override
	public void addOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener) {
		// appStateController is set only by the Application init on ICE_CREAM_SANDWICH or higher;
		// otherwise it is null here.
		appStateController.addOnAppChangedListener(listener);
	}

	@Override
	public void setIgnoreNextSessionExpiry(boolean ignore) {
		ignoreNextSessionExpiry = ignore;
	}

	public MASSender getSender() {
		return this.sender;
	}


}
