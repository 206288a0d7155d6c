/*
 * Tracks usage sessions from app background and foreground changes and opens push notifications
 * when activities start. On background, every lazy event is paused and a session-end task is
 * posted with the BuildConfig.EXPIRED_TIME_SESSION delay, unless the client asks to skip it.
 * Coming back to the foreground before that delay cancels the task. When the task does run, it
 * flushes the lazy events, keeps only the ones that were playing and prunes the group lists to
 * match. appEnterForeground must run before appEnterBackground, because it creates the handler and
 * the task.
 */
package com.galdaro.mas.android.library.v3;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;

import com.galdaro.mas.android.library.BuildConfig;
import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.notification.MASNotification;
import com.galdaro.mas.android.library.v3.model.notification.MASNotificationHandleListener;
import com.galdaro.mas.android.library.v3.notificationpreference.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class MASAppStateHelper implements PMAppStateUtil.OnAppStateChangedListener, IMASEvent.EventConstants{
	public static final String MAS_LAST_DATE_ACTIVE = "kMASLastDateActive";
	public static final String FROM_NOTIFICATION = "fromNot";
	public static final String NOTIFICATION_BUNDLE_KEY = "MAS_NOTIFICATION";
   public static final String NOTIFICATION_SENDER_ID = "notSenderId";
	private static final String MAS_DEACTIVATE_UNIQUE = "deactivateunique";
	public static final String NOTIFICATION_PARAM_FILE = "notificationParamFile";
	private MASClient mClient;
	/**
	 * Name of the boolean intent extra that marks a notification launch. The two-argument
	 * constructor replaces it.
	 */
	private String mNotKey = FROM_NOTIFICATION;
	private String mNotSenderIdKey = NOTIFICATION_SENDER_ID;
	private String mLastSectionEventKey = "";
	/**
	 * Created on the first call to appEnterForeground and bound to the looper of the calling
	 * thread.
	 */
	Handler sessionHandler;
	MASFinishSessionRunnable sessionEndRunnable;

	private static final int TIMEOUT = 5000;

	public MASAppStateHelper(MASClient client, String notificationKey){
		mClient = client;
		mNotKey = notificationKey;
	}
	
	public MASAppStateHelper(MASClient client){
		mClient = client;
	}
	
	@Override
	public void appEnterBackground() {
		// Pauses every lazy event. appEnterForeground later resumes only the events that report
		// getWasPlaying.
		HashMap<String, IMASEvent> lazyMap = MASClient.MAS().getAllLazyEvents();
		Iterator<Map.Entry<String, IMASEvent>> it = lazyMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, IMASEvent> pair = it.next();
			IMASEvent event = pair.getValue();
			event.pauseBackground();
		}
		// While ignoreNextSessionExpiry is set, no session end is scheduled for this background
		// period.
		if (!mClient.ignoreNextSessionExpiry){
			sessionHandler.postDelayed(sessionEndRunnable, BuildConfig.EXPIRED_TIME_SESSION);
		}
	}
	
	@Override
	public void onActivityStarted(final Activity activity) {
		// Both extras are removed before handling, so a later restart of the same activity does
		// not open the notification a second time.
		if(activity.getIntent().getBooleanExtra(mNotKey, false)){
         final Bundle notificationBundle = (Bundle) activity.getIntent().getParcelableExtra(MASAppStateHelper.NOTIFICATION_BUNDLE_KEY);
			activity.getIntent().removeExtra(MASAppStateHelper.NOTIFICATION_BUNDLE_KEY);
			activity.getIntent().removeExtra(mNotKey);
			// The possible network call runs on a worker thread, and the result is delivered back
			// through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The payload is a JSON string under "p". When "f" equals 1, parameters
						// are fetched using the id in "n" and stored under "v" before the
						// notification is built. Otherwise the bundle is used as it is.
						final JSONObject extrasJSON = new JSONObject(notificationBundle.getString("p"));

						final MASNotification mMASNotification;
						//If notification has received parameters
                  if(extrasJSON.has("f") && extrasJSON.getInt("f") == 1){
                     int paramId = extrasJSON.getInt("n");
		         		HttpClient client = createHttpClient();
							try {

							HttpResponse response = makeGetCall(client, "https://api.analytics.example/devicerequest/notificationparameters/"+paramId);
							
							// A status outside 2xx stops the whole handling, so neither the
							// activity hook nor the default action runs.
							if(!isOKResponse(response.getStatusLine())) {
							   return;
		         		}
							extrasJSON.put("v", Utils.getResponseBody(response.getEntity().getContent()));
							} finally {
								((AndroidHttpClient) client).close();
							}
							// Writes the enlarged JSON back under "p" so the notification is built
							// with the fetched parameters.
							notificationBundle.putString("p", extrasJSON.toString());
                     mMASNotification = MASNotification.createNewNotification(notificationBundle);
                  }else{
                     mMASNotification = MASNotification.createNewNotification(notificationBundle);
                  }
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The activity may declare a public
									// handleMASNotification(MASNotification,
									// MASNotificationHandleListener). If it does not, the default
									// action runs. If it does, the default action runs only when
									// the listener reports handled as false.
									Method method = activity.getClass().getMethod("handleMASNotification", MASNotification.class, MASNotificationHandleListener.class);
									method.invoke(activity, mMASNotification, new MASNotificationHandleListener() {
										
										@Override
										public void onNotificationHandled(boolean handled) {
											if(!handled){
												mMASNotification.performDefaultAction(activity);
											}
										}
									});
								} catch (NoSuchMethodException e) {
									mMASNotification.performDefaultAction(activity);
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on sessionHandler once the expiry delay has passed while the app stays in the
	 * background.
	 */
	private final class MASFinishSessionRunnable implements Runnable {
		@Override
		public void run() {
			HashMap<String, IMASEvent> newLazyEvents = new HashMap<String, IMASEvent>();
			// Iteration over all MAS Events Lazy
			HashMap<String, IMASEvent> lazyMap = MASClient.MAS().getAllLazyEvents();
			Iterator<Map.Entry<String, IMASEvent>> it = lazyMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IMASEvent> pair = it.next();
				IMASEvent event = pair.getValue();
				// Copies are taken before sendAllLazyEvents runs, and the events kept for the next
				// session are these copies, not the instances that were sent.
				IMASEvent copyEvent = event.copy();
				// was playing events store, they will be resumed when the app returns to the foreground
				if (event.getWasPlaying()) {
					newLazyEvents.put(pair.getKey(), copyEvent);
				}
			}

			MASClientHelper.sendAllLazyEvents();
			MASClient.MAS().setLazyEvents(newLazyEvents);
			Iterator<Map.Entry<String, ArrayList<String>>> itGroups = MASClient
					.MAS().getGroupStorage().entrySet().iterator();
			while (itGroups.hasNext()) {
				Map.Entry<String, ArrayList<String>> grupo = itGroups.next();
				String key = grupo.getKey();
				ArrayList<String> events = grupo.getValue();
				for (Iterator<String> iterator2 = events.iterator(); iterator2
						.hasNext();) {
					String lazyKey = iterator2.next();
					// Keys missing from the new map are removed from their groups, but empty keys
					// stay. For example, a group holding ["a","b"] where only "b" was playing
					// becomes ["b"], and a group left with no keys is removed entirely.
					if((!lazyKey.isEmpty())&&(!newLazyEvents.containsKey(lazyKey))){
						iterator2.remove();
					}
				}
				if(events.size() == 0){
					itGroups.remove();
				}
			}
			newSession = true;
		}
	}

   boolean newSession = false;
	@Override
	public void appEnterForeground(Activity activity) {
		if(sessionHandler == null){
			sessionHandler =  new Handler(); 
			sessionEndRunnable = new MASFinishSessionRunnable();
		}
		// Cancels a pending session end, so returning within the delay continues the current
		// session.
		sessionHandler.removeCallbacks(sessionEndRunnable);
		boolean fromNot = activity.getIntent().
				getBooleanExtra(mNotKey,false);
      Bundle notificationBundle = activity.getIntent().
            getParcelableExtra(MASAppStateHelper.NOTIFICATION_BUNDLE_KEY);
      // Defaults to 0 when the extra is missing. It is sent only when a notification bundle is
      // present.
      int notSenderId = activity.getIntent().getIntExtra(mNotSenderIdKey, 0);
		if(!mClient.ignoreNextSessionExpiry){
         IMASEvent event = MASEvent.newInstance(EVENT_ID_APP_ACTIVATE, true, new String[]{FROM_NOTIFICATION, NOTIFICATION_SENDER_ID});
			// Sent as "1" for a launch from a notification and "0" otherwise.
			event.addExtraParameter(FROM_NOTIFICATION,fromNot? "1":"0");
         if(notificationBundle != null){
            event.addExtraParameter(NOTIFICATION_SENDER_ID,notSenderId);
         }
			mClient.sendEvent(event);
		}else{
			// Consumes the one-time skip, so the next foreground sends the activate event again.
			mClient.ignoreNextSessionExpiry = false;
		}
		// Iteration over all MAS Events Lazy
		HashMap<String, IMASEvent> lazyMap = MASClient.MAS().getAllLazyEvents();
		Iterator<Map.Entry<String, IMASEvent>> it = lazyMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, IMASEvent> pair = it.next();
			IMASEvent eAux = pair.getValue();
			if(eAux.getWasPlaying()){
				eAux.resumeBackground();
			}
		}
		if(newSession){
			newSession = false;
		}
		//This is done in case it does not exist. In case internal MASClient was reset, events must be re-set
		if((!mClient.hasEventLazy(MAS_DEACTIVATE_UNIQUE))){
			createDeactivateEvent(fromNot);
		}
	}
	
	private void createDeactivateEvent(boolean fromNot) {
		IMASEvent event = MASEvent.newInstance(EVENT_ID_APP_DEACTIVATE, true,new String[]{"timespan", FROM_NOTIFICATION});
		event.start();
		event.addExtraParameter(FROM_NOTIFICATION,fromNot? "1":"0");
		mClient.pushEventLazy(MAS_DEACTIVATE_UNIQUE, event);
	}

	/**
	 * Sets connection and socket timeouts of 5000 ms each. The caller closes the client in a
	 * finally block.
	 */
	private HttpClient createHttpClient(){
		HttpClient client = android.net.http.AndroidHttpClient.newInstance("");
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		return client;
	}

	private HttpResponse makeGetCall(HttpClient client, String url) throws IOException{
		HttpGet request = new HttpGet(url);
		return client.execute(request);
	}
	
	/**
	 * Accepts only status codes from 200 through 299.
	 */
	private boolean isOKResponse(StatusLine status){
		return 199 < status.getStatusCode() && status.getStatusCode() < 300;
	}
}
