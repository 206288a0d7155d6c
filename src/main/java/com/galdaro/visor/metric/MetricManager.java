/*
 * Builds, filters and queues metric events through one shared instance. Construction saves the
 * first-launch date once and builds a template event whose contexts are enabled by config.
 * newEvent clones that template and attaches a send callback, so calling Send routes the event
 * into addEvent. addEvent keeps an event only if its type has a nonzero retention level and the
 * stored queue is below maxEventsInQueue. Lazy events are parked by key and get the same callback
 * when taken out.
 */
package com.galdaro.visor.metric;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.metric.xml.AppCtx;
import com.galdaro.visor.metric.xml.DeviceCtx;
import com.galdaro.visor.metric.xml.DeviceInfo;
import com.galdaro.visor.metric.xml.LoginCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.TimeCtx;
import com.galdaro.visor.utils.LangUtils;

import java.util.Date;
import java.util.Hashtable;

/*
 * Clase encargada de manejar todos los eventos.
 */
public class MetricManager {
	public static String LOG_TAG = "MetricManager";
	private static boolean DEBUG;
	/**
	 * Held until resetSingleton clears it, after which getInstance builds a new one.
	 */
	private static MetricManager mInstance = null;
	// Evento por defecto.
	private MetricEvent mDefaultEvent;
	// Hashtable de eventos LazyEvents
	private Hashtable<String, MetricEvent> mLazyEvent;
	// Proceso de envio de eventos
	private EventProcessManager mProcessEventManager;
	public static String FIRST_LAUNCH_KEY = "dateFirstLaunch";
	/**
	 * The constructor replaces the default 2 with the value the config returns for it.
	 */
	public int maxEventsInQueue = 2;
	/**
	 * An empty array, as here, means every event type is logged in debug mode.
	 */
	private MetricEvent.EventType[] mEventsShouldPrinted = new MetricEvent.EventType[0];

	private MetricManager() {
		// The first-launch date must be saved before the template is built, because the AppCtx
		// made in createDefaultEvent reads it through getFirstLaunch.
		saveFirstLaunch();
		createDefaultEvent();
		mProcessEventManager = new EventProcessManager();
		mLazyEvent = new Hashtable<String, MetricEvent>();
		maxEventsInQueue = VisorApp.getInstance().config.getMaxEventsInQueue(maxEventsInQueue);
	}

	public static MetricManager getInstance() {
		if (mInstance == null) {
			Log.d(LOG_TAG, "instanciando MetricManager");
			mInstance = new MetricManager();
		}
		return mInstance;
	}
	
	private void saveFirstLaunch(){
		Context context = VisorApp.getInstance().getApplicationContext();
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("MetricManager", Context.MODE_PRIVATE);
			
			String date = sp.getString(FIRST_LAUNCH_KEY, "");

			// Writes only when no date is stored yet, so the value keeps the very first launch. A
			// failed commit is only logged.
			if(TextUtils.isEmpty(date)){
				String dateFirstLaunch = LangUtils.Date.dateToStringInISO8601(new Date());
				if(!sp.edit().putString(FIRST_LAUNCH_KEY, dateFirstLaunch).commit()){
					Log.e(LOG_TAG, "error al salvar FIRST_LAUNCH_KEY");
				}
			}
		}else
			Log.e(LOG_TAG, "No se puede recuperar el contexto");
	}
	
	/**
	 * Returns null both when no date was saved and when there is no context, never an empty
	 * string.
	 */
	public static String getFirstLaunch(){		
		Context context = VisorApp.getInstance().getApplicationContext();
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("MetricManager", Context.MODE_PRIVATE);
			String date = sp.getString(FIRST_LAUNCH_KEY, "");
			return (TextUtils.isEmpty(date))? null : date;
		}
		return null;
	}

	/**
	 * Each context is built once here and copied into events by cloning. The login context
	 * reflects login state at construction, but newEvent checks login again for every event.
	 */
	private void createDefaultEvent() {
		mDefaultEvent = new MetricEvent();
		
		if (VisorApp.getInstance().config.getSendAppCtx()){
			mDefaultEvent.setAppCtx(new AppCtx());
		}
		if(VisorApp.getInstance().config.getSendDevCtx()){
			mDefaultEvent.setDeviceCtx(new DeviceCtx());
		}
		if (VisorApp.getInstance().config.getSendDeviceInfo()){
			mDefaultEvent.setDeviceInfo(new DeviceInfo());
		}
		if (LoginManager.getInstance().isLogged())
			mDefaultEvent.setLoginCtx(new LoginCtx());
	}

	/**
	 * The callback captures this event, so Send passes it to addEvent of this manager.
	 */
	private void addSendImplementation(final MetricEvent event) {
		event.setSendImplementation(new MetricEvent.ISend() {
			@Override
			public void Send() {
				addEvent(event);
			}
		});
	}

	/**
	 * Gives the clone a fresh TimeCtx and the type, recomputes orientation and screen size, and
	 * adds a LoginCtx if a user is logged in now. Returns null if cloning fails, so callers must
	 * check.
	 */
	public MetricEvent newEvent(MetricEvent.EventType type) {
		MetricEvent evt;
		try {
			evt = (MetricEvent) mDefaultEvent.clone();
			addSendImplementation(evt);
			evt.setTimeCtx(new TimeCtx());
			evt.setType(type);
			if (evt.getDeviceCtx() != null)
				evt.getDeviceCtx().refreshOrientation();
			if (LoginManager.getInstance().isLogged())
				evt.setLoginCtx(new LoginCtx());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			evt = null;
		}

		return evt;
	}

	// Agrega un evento a la base de datos
	public void addEvent(MetricEvent event) {
		if (DEBUG && shouldPrintEvent(event.getType()))
			Log.d(LOG_TAG, "Inserto evento: " + event);

		// Example: with maxEventsInQueue 2 and two events already stored, a new event is dropped
		// even with a nonzero retention level. A level of 0 always drops it.
		int retentionLevel = mProcessEventManager.getDeliveredValue(event.getType());
		if ((retentionLevel != 0) && (DBWrapper.getEventsCount() < maxEventsInQueue)) {
			mProcessEventManager.eventAdded(event, retentionLevel);
		}
	}
	
	private boolean shouldPrintEvent(MetricEvent.EventType eventType){
		boolean shouldPrint;
		if(mEventsShouldPrinted.length > 0){
			shouldPrint = false;
			for(int i=0; i < mEventsShouldPrinted.length; i++){
				if(mEventsShouldPrinted[i] == eventType){
					shouldPrint = true;
					// Setting i to the length ends the loop after the first match.
					i = mEventsShouldPrinted.length;
				}
			}
		}else{
			shouldPrint = true;
		}
		
		return shouldPrint;
	}

	// Agrego un lazy evento.
	public void addLazyEvent(String key, MetricEvent evt) {
		// Hashtable throws NullPointerException for a null key or event, and a repeated key
		// replaces the earlier event.
		mLazyEvent.put(key, evt);
	}

	// Obtengo el lazy evento e lo remuevo de la lista
	public MetricEvent getLazyEvent(String key) {
		// A hit removes the entry, so a second call with the same key returns null.
		MetricEvent evt = mLazyEvent.get(key);
		if (evt != null) {
			addSendImplementation(evt);
			mLazyEvent.remove(key);
		}
		return evt;
	}

	// Verifica si la kash contiene el lazy evento con la clave key
	public boolean containtLazyEvent(String key) {
		return mLazyEvent.containsKey(key);
	}

	public void terminatedProcess() {
		if (mProcessEventManager != null) {
			Log.i(LOG_TAG, "terminatedProcess");
			mProcessEventManager.terminatedProcess();
		}
	}
	
	/**
	 * The next getInstance reruns the constructor and rebuilds the template from the current
	 * config.
	 */
	public void resetSingleton(){
		terminatedProcess();
		mInstance = null;
	}
}
