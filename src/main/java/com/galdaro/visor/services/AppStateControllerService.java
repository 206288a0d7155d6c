package com.galdaro.visor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import java.util.Date;

public class AppStateControllerService extends Service {

	public static final String FROM_NOTIFICATION = "fromNotification";
	private static final String TAG = "FCService";

	// Debug flags for logging and toast visibility
	private static final boolean DEBUG_TOAST = false;
	private static final boolean DEBUG = false;

	// This is the object that receives interactions from clients
	private final IBinder mBinder = new LocalBinder();
	private boolean fromNotification = false;

	private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				onFocus();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				onUnfocus();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		fromNotification = intent != null && intent.getBooleanExtra(FROM_NOTIFICATION, false);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		onFocus();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		registerReceiver(screenStatusReceiver, filter);
	}

	private void onFocus() {
		appEnterForeground(fromNotification);
	}

	private void onUnfocus() {
		appEnterBackground();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		onUnfocus();
		unregisterReceiver(screenStatusReceiver);
		return false;
	}

	/**
	 * Class used for the client Binder. Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		AppStateControllerService getService() {
			// Return this instance of AppStateControllerService so clients can
			// call public methods
			return AppStateControllerService.this;
		}
	}

	public static void appEnterForeground(boolean fromNotification) {
		MetricManager.getInstance().newEvent(MetricEvent.EventType.APPACTIVATE).send();

		createAPPDeactivate();

		VisorApp.getInstance().appEnterForeground();
	}

	/**
	 * Crear 1-APPDESACTIVATE y guardar como lazy
	 */
	public static void createAPPDeactivate() {
		MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.APPDESACTIVATE);
		MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.APPDESACTIVATE.getLiteral(), metricEvent);
	}

	public static void appEnterBackground() {
		/**
         * If there's an ongoing metric event APPDESACTIVATE, close it and then
		 * send
		 */
		MetricEvent lazyEventDesActivate = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.APPDESACTIVATE.getLiteral());

		if (lazyEventDesActivate != null) {
			lazyEventDesActivate.getTimeCtx().setEnd(new Date());
			lazyEventDesActivate.send();
		}

		SharedPreferencesWrapper.setTimeUserWentBackgroundNow();
	}
}
