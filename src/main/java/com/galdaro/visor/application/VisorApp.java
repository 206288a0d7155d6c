/*
 * Application object that sets up the app at process start and then serves as a process-wide
 * holder. onCreate records the installed version code and installs a crash handler that sets a
 * preference flag. It then sets the static instance and initialises flow, config, RSS, templating,
 * login and optional Gigya/Facebook. Last, it queues an app-launch metric that reports whether the
 * previous run crashed. AppStateController turns activity and memory callbacks into foreground and
 * background events with a one-second grace period. Trackers, the cookie manager and the
 * no-connection bar are created on first request and then cached in fields.
 */
package com.galdaro.visor.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galdaro.BuildConfig;
import com.galdaro.R;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.IMASClient;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.ads.InterstitialAds;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.broadcastreceiver.NetworkStateReceiver;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.mas.MASInitializer;
import com.galdaro.visor.mas.MASMetricsHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataAppLaunch;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AppStateControllerService;
import com.galdaro.visor.utils.MASObfuscator;
import com.galdaro.visor.utils.PDFNetHelper;
import com.galdaro.visor.utils.ResourceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.MessageBar;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.Map;
import java.util.Observer;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.TrackerConfig;

public class VisorApp extends MultiDexApplication {
    private static final String LOG_TAG = "VisorApp";

    /**
     * Static, so one cookie manager serves the whole process; created by getCookieManager, and the
     * store below is taken from it.
     */
    private static CookieManager mCookieManager;
    private static CookieStore mCookieStore;

    /**
     * Set in onCreate; the static getters below dereference it, so they can only be used once
     * onCreate has run.
     */
    private static VisorApp _instance;
    public FlowManager manager;
    public AppConfig config;

    private MessageBar mMessageBar;

    private org.piwik.sdk.Tracker mRSSTracker;
    private org.piwik.sdk.Tracker mEPaperTracker;

    private NetworkStateObservable mNetworkObservable = new NetworkStateObservable();
    private AppEnterForeground mAppEnterForegroundObservable = new AppEnterForeground();

	private Tracker mAnalyticsTracker;

	private IMASClient mMasClient;

    private static final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * Default exception handler to track application crash
     */
    private static final String PREFERENCE_KEY_TERMINATED = "TerminatedWithError";

    /**
     * Holds the last build version code seen; a stored 0 (the default) means this is the first
     * launch with this preference file.
     */
    private static final String KEY_LAST_KNOWN_VERSION = "KEY_LAST_KNOWN_VERSION";

    public RSSLibraryManager mRSSLibraryManager;

    static {
        // Captured once when the class loads, before onCreate replaces the default, so the crash
        // handler can pass every exception on to the platform's original handler.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    @SuppressWarnings("unchecked")
	@Override
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() {
		super.onCreate();

        /** Create a default exception handler
         * inicio de DefaultExceptionHandler
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();

        // Guardar el código de la versión versionCode en Preference Manager
        int lastVersionSP = sp.getInt(KEY_LAST_KNOWN_VERSION, 0);
        // First launch: clear the crash flag and store the current code. Upgrade (for example
        // stored 40, build 41): store 41 and leave the crash flag alone. Same or lower code:
        // nothing is written.
        if (lastVersionSP == 0) {
            editor.putBoolean(PREFERENCE_KEY_TERMINATED, false);
            editor.putInt(KEY_LAST_KNOWN_VERSION, BuildConfig.VERSION_CODE);
            editor.apply();
        } else if (BuildConfig.VERSION_CODE > lastVersionSP){
            editor.putInt(KEY_LAST_KNOWN_VERSION, BuildConfig.VERSION_CODE);
            editor.apply();
        }

        // Runs on a crash in any thread: the flag written here is read on the next launch by
        // wasTerminatedWithError through startEventManager.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable exception) {
                // Set error flag in Preferences

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VisorApp.this.getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean(PREFERENCE_KEY_TERMINATED, true);
                editor.apply();

                // Pass the exception on to the previous handler
                defaultUncaughtExceptionHandler.uncaughtException(thread, exception);
            }
        });
        //fin DefaultExceptionHandler

        PM_UUID.init(this);
        PDFNetHelper.initialize(this);
        // From here getInstance returns this object; getContext and getManager also need manager,
        // which is set on the next line.
        _instance = this;
        manager = new FlowManager();
        ProgressiveDownload.getInstance();

        config = AppConfig.getInstance();

		mRSSLibraryManager = RSSLibraryManager.init(getApplicationContext());
        // Templates are read from <files dir>/webapp/templates; resetApp rebuilds the wrapper with
        // the same path.
        WebWrapper.initInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE,getApplicationContext().getFilesDir().toString() + File.separator + "webapp" + File.separator +"templates");

        // Reenviar el registro push a UE si el último envío tiene más de un día
        if (SharedPreferencesWrapper.getLastUEPushSent() > 0 && (System.currentTimeMillis() - SharedPreferencesWrapper.getLastUEPushSent()) > 3600000 * 24) {
            // 3600000 * 24 = 86,400,000 ms, one day. A stored time of 0 (no send recorded yet)
            // fails the first test, so this resend only happens after an earlier send has been
            // recorded.
            checkUEPushExternalRegister();
        }

		// Foreground and background detection by AppStateController is only wired up on Ice Cream
		// Sandwich or later.
		if (VersionUtils.isIceCreamSandwichOrHigher()) {
            AppStateController controller = new AppStateController();
			registerActivityLifecycleCallbacks(controller);
            registerComponentCallbacks(controller);
		}

        // The connectivity receiver is registered on the application context and kept for the life
        // of the process.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        LoginManager.getInstance();

        checkAndInitGigya();

		// Runs after the crash handler and config are set up; it reads and clears the crash flag
		// left by the previous run.
		startEventManager();
    }

    private void checkAndInitGigya(){
        // Gigya is set up only when the config carries Gigya data and the SDK has no API key yet,
        // so a second call does not reinitialise it; Facebook is only tried inside this branch.
        if (config.hasGigyaData() && (GSAPI.getInstance().getAPIKey() == null || GSAPI.getInstance().getAPIKey().isEmpty())) {
            String apiKey = config.getGigyaApiKey();
            String server = config.getGigyaServer();

            GSAPI.getInstance().initialize(this, apiKey, server);
            GSAPI.getInstance().setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);

            checkAndInitFacebook();
        }
    }

    private void checkAndInitFacebook(){
        // An empty facebook_app_id string resource means Facebook is skipped and only logged.
        if (TextUtils.isEmpty(getString(R.string.facebook_app_id))){
            Log.d(LOG_TAG, "No existe el Facebook App ID");
        } else {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }
    }

	public void startEventManager() {
		// The reset clears earlier metric state; the APPLAUNCH event is then stored as a lazy
		// event under its literal name, carrying the crash flag from the previous run.
		MetricManager.getInstance().resetSingleton();

		// Lanzar el evento de APPLAUNCH
		MetricEvent ev = MetricManager.getInstance().newEvent(MetricEvent.EventType.APPLAUNCH).setEventData(new EventDataAppLaunch(wasTerminatedWithError()));
		MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.APPLAUNCH.getLiteral(), ev);
	}

	/**
	 * Starts the MAS client once, with the config's ePaper MAS key and sandbox flag, and points it
	 * at the event and survey addresses that the config sets (the library's own hosts otherwise).
	 * Runs on the main thread, as the client's lifecycle tracking needs a looper.
	 */
	public void updateMasClient() {
		String secret = config.getMASApiKeyEPaper();
		if (mMasClient == null) {
			mMasClient = MASClient.init(this, secret, AppConfig.isSandbox(), false, true);
			MASInitializer.initDebugger();
		}
		String serviceUrl = config.getCommonStringByLevel("MASServiceURL", ResourceResolver.Level.GLOBAL_PAYLOAD);
		if (serviceUrl != null) {
			mMasClient.setServiceUrl(serviceUrl);
		}
		String surveysUrl = config.getCommonStringByLevel("MASSurveysURL", ResourceResolver.Level.GLOBAL_PAYLOAD);
		if (surveysUrl != null) {
			mMasClient.setMASPreferencesSandobox(this, surveysUrl, secret);
		}
	}

    public static VisorApp getInstance() {
		return _instance;
	}

	public static FlowContext getContext() {
		// Returns the flow manager's current context; needs onCreate to have set both _instance
		// and manager.
		return _instance.manager.getCurrentContext();
	}

	public static FlowManager getManager() {
		return _instance.manager;
	}

    public synchronized org.piwik.sdk.Tracker getRSSTracker() {
        // Creo un nuevo tracker
        String masApiKeyRSS = AppConfig.getInstance().getMASApiKeyRSS();

        // Null is returned only while no tracker exists and the RSS key is empty; once built, the
        // tracker is returned even if the key later becomes empty.
        if (TextUtils.isEmpty(masApiKeyRSS) && mRSSTracker == null) {
            Log.w(LOG_TAG, "No se ha definido la clave MASApiKeyRSS. No se pueden enviar métricas a través de Matomo.");
            return null;
        }

        if (mRSSTracker == null) {
            mRSSTracker = getTracker(MASObfuscator.illuminate(masApiKeyRSS), "webTracker").setDispatchInterval(30 * 1000);
            MASMetricsHelper.setUserId(mRSSTracker, " ");
        }

        return mRSSTracker;
    }

    public synchronized org.piwik.sdk.Tracker getEPaperTracker() {
        // Creo un nuevo tracker
        String masApiKeyEPaper = AppConfig.getInstance().getMASApiKeyEPaper();

        // Same pattern as getRSSTracker, for the ePaper key and a tracker named "ePaperTracker".
        if (TextUtils.isEmpty(masApiKeyEPaper) && mEPaperTracker == null) {
            Log.w(LOG_TAG, "No se ha definido la clave MASApiKeyEPaper. No se pueden enviar métricas a través de Matomo.");
            return null;
        }

        if (mEPaperTracker == null) {
            mEPaperTracker = getTracker(MASObfuscator.illuminate(masApiKeyEPaper), "ePaperTracker").setDispatchInterval(30 * 1000);
            MASMetricsHelper.setUserId(mEPaperTracker, " ");
        }

        return mEPaperTracker;
    }

	public static synchronized Tracker getAnalyticsTracker() {
		String googleAnalyticKey = AppConfig.getInstance().getAnalyticsKey();
		// Both branches return the cached field: with no key configured the result is whatever
		// tracker was built earlier, or null if none was.
		if (googleAnalyticKey != null) {
			if (_instance.mAnalyticsTracker == null) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(_instance);
				_instance.mAnalyticsTracker = analytics.newTracker(googleAnalyticKey);
			}
			return _instance.mAnalyticsTracker;
		} else {
			return _instance.mAnalyticsTracker;
        }
    }

    private org.piwik.sdk.Tracker getTracker(int appId, String customVariableName) {
        // Every call builds a new tracker with the fixed metrics endpoint, the given app id and
        // name; the two getters above cache the result so this runs once per kind.
        TrackerConfig trackerConfig = new TrackerConfig("https://metrics.example", appId, customVariableName);
        org.piwik.sdk.Tracker tracker = Piwik.getInstance(this).newTracker(trackerConfig);
        MASMetricsHelper.setUserAgent(tracker);

        return tracker;
    }

    public void showNoConnectionMessagePermanently(Activity a, MessageBar.OnMessageClickListener listener) {
        // The bar is built once, bound to the first activity and listener passed in; later calls
        // reuse it and ignore new arguments until clearMessage drops it.
        if (mMessageBar == null) {
            mMessageBar = new MessageBar(a);
            mMessageBar.setOnClickListener(listener);
        }
        mMessageBar.show(ResourceResolver.getTextByLevel("text_disconnected_info"),
                ResourceResolver.getTextByLevel("text_try_again"), true);
    }

    public boolean isShowingNoConnectionMessage() {
        return mMessageBar != null && mMessageBar.isShowing();
    }

    public void clearMessage() {
        if (mMessageBar != null) {
            mMessageBar.clear();
            mMessageBar = null;
        }
    }

    /**
     * Also installed as the JVM-wide default CookieHandler, so HttpURLConnection requests share
     * these cookies.
     */
    public synchronized CookieManager getCookieManager() {
        if (mCookieManager == null) {
            mCookieManager = new CookieManager();
            CookieHandler.setDefault(mCookieManager);
        }
        return mCookieManager;
    }

    public synchronized CookieStore getCookieStore() {
        if (mCookieStore == null) {
            // Reads mCookieManager directly, so getCookieManager must have been called first.
            mCookieStore = mCookieManager.getCookieStore();
        }
        return mCookieStore;
    }

    public void registerNetworkStateObserver(Observer observer) {
        mNetworkObservable.addObserver(observer);
    }

    public void deleteNetworkStateObserver(Observer observer) {
        mNetworkObservable.deleteObserver(observer);
    }

    public void networkStateChanged(NetworkInfo info) {
        // Hands the new NetworkInfo to every observer registered through
        // registerNetworkStateObserver.
        mNetworkObservable.notifyNetworkChanged(info);
    }

    public void registerAppEnterForegroundObserver(Observer observer) {
        mAppEnterForegroundObservable.addObserver(observer);
    }

    public void deleteAppEnterForegroundObserver(Observer observer) {
        mAppEnterForegroundObservable.deleteObserver(observer);
    }

    public void appEnterForeground() {
        mAppEnterForegroundObservable.notifyAppEnterForeground();
    }

	public void toastMessage(final String message, final int duration) {
        // Posting to the main looper lets this be called from any thread, since a toast must be
        // shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, duration).show();
            }
        });
	}

    /**
	 * Método principal para mantener el estado de la aplicación. (no confundir con ciclo de vida)
	 *
	 * Checkea el cambio de estado de la app entre 2 estados, foreground/background.
	 * Para que el estado cambie a background, deben haber pasado CHECK_DELAY milisegundos
	 * sin que ninguna activity se reanude.
	 */
	@SuppressLint("NewApi")
	private final class AppStateController implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

		public static final long CHECK_DELAY = 1000; // Miliseconds
        /**
         * Starts true so the first activity created or resumed reports appEnterForeground.
         */
        private boolean mIsBackground = true;
		private Runnable check;
        private boolean foreground = false;
        private boolean paused = true;
		/**
		 * Built with the looper of the thread that creates the controller (the main thread in
		 * onCreate), so the delayed check runs there too.
		 */
		private Handler handler = new Handler();

		private AppStateController() {}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {}

		@Override
		public void onLowMemory() {
			if (mRSSTracker != null) {
				mRSSTracker.dispatch();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // On a cold start this fires before onActivityResumed and clears mIsBackground, so the
            // interstitial branch in onActivityResumed is skipped; it runs when an existing
            // activity resumes after the app went to background.
            if (mIsBackground) {
                mIsBackground = false;
                AppStateControllerService.appEnterForeground(activity.getIntent().getBooleanExtra("fromNotification", false));
            }
		}

        @Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
            paused = false;
            foreground = true;
            // Cancelling the pending check means moving between activities (A paused, B resumed
            // within CHECK_DELAY) never counts as going to background.
            if (check != null) {
                handler.removeCallbacks(check);
            }
            if (mIsBackground) {
                mIsBackground = false;
                AppStateControllerService.appEnterForeground(activity.getIntent().getBooleanExtra("fromNotification", false));
                // The ad server map supplies the "adname" and "idserver" values; after the request
                // is sent, InterstitialWrapper ads are disabled for this activity.
                Map<String, Object> adServer = config.getAdServer();
                if(adServer != null){
                     InterstitialAds adServerInterstitial = InterstitialAds.create(activity,(String) adServer.get("adname"), (String) adServer.get("idserver"));
                    if (adServerInterstitial != null) {
                        adServerInterstitial.addInterstitialAdsListener(new InterstitialAds.onInterstitialAdsListener() {
                            @Override
                            public void onError() {}
                            @Override
                            public void onDismissScreen() {}
                        });
                        adServerInterstitial.loadRequest();
                        InterstitialWrapper.disableInterstitialAds(activity);

                    }

                }
            }
		}

		@Override
		public void onActivityPaused(Activity activity) {
            paused = true;
            if (check != null)
				handler.removeCallbacks(check);

            // Only scheduled while in foreground; the runnable is kept in check so a later resume
            // or trim can cancel it.
            if (!mIsBackground) {
                handler.postDelayed(check = new Runnable() {
					@Override
					public void run() {
                        // Example: pause at t=0 and no resume by t=1000 ms, so foreground and
                        // paused are both still true and the app is reported as background; a
                        // resume at t=500 would have cancelled this run.
                        if (foreground && paused) {
                            foreground = false;
                            mIsBackground = true;
                            AppStateControllerService.appEnterBackground();
                        }
					}
				}, CHECK_DELAY);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

        @Override
		public void onTrimMemory(int level) {
            // TRIM_MEMORY_UI_HIDDEN means no UI is visible, so background is entered at once; the
            // pending check is cancelled so appEnterBackground is not sent a second time, and
            // queued RSS metrics are flushed.
            if (!mIsBackground) {
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    if (check != null) {
                        handler.removeCallbacks(check);
						check = null;
                    }
                    if (mRSSTracker != null) {
                        mRSSTracker.dispatch();
                    }
                    mIsBackground = true;
                    AppStateControllerService.appEnterBackground();
					}
				}
		}
	}


    /**
     * inicio de DefaultExceptionHandler
     */
    private boolean wasTerminatedWithError() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VisorApp.this);
        // The flag is removed once read, so a crash is reported by only one later launch.
        if (sp.getBoolean(PREFERENCE_KEY_TERMINATED, false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(PREFERENCE_KEY_TERMINATED);
            editor.apply();
            return true;
        }
        return false;
    }
    //fin inicio de DefaultExceptionHandler

    public void resetApp(Context context, boolean removeActivities) {
        // Drops the no-connection bar and rebuilds the template wrapper at the same path used in
        // onCreate.
        clearMessage();
        WebWrapper.updateInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE,getApplicationContext().getFilesDir().toString() + File.separator + "webapp" + File.separator +"templates");
        if (removeActivities) {
            // Resetear FlowManager
			manager.initGlobalPayLoadEndDownload();
            MetricManager.getInstance().resetSingleton();
        }
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, removing the existing
        // activities; a calling activity is also finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_WAS_RELOADED", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void checkUEPushExternalRegister() {
        /**
         * Envío del registro a UE
         */
        if (ResourceUtils.getIdStringByName("ue_push_url") > 0) {
            Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HTTPResourceLoader loader = new HTTPResourceLoader();
					try {
						// checkDevice and checkManifest throw when push is unsupported or not
						// declared; the catch below only prints the stack trace, so nothing is
						// sent.
						GCMRegistrar.checkDevice(getApplicationContext());
						GCMRegistrar.checkManifest(getApplicationContext());
						String token = GCMRegistrar.getRegistrationId(getApplicationContext());
						String url = getString(ResourceUtils.getIdStringByName("ue_push_url")) + "?idaplicacion=" + getString(ResourceUtils.getIdStringByName("ue_push_app_id")) + "&token=" + token +"&VERSION=3.0.202011131227";
                        
						// With an empty registration token no request is made and the last-sent
						// time stays as it was.
						if (!token.isEmpty()) {
							loader.getStringBufferFromURL(url, "utf-8", null, false);
                            // The time is saved only after the request returns without throwing,
                            // and it feeds the one-day check in onCreate.
                            SharedPreferencesWrapper.saveLastUEPushSent(System.currentTimeMillis());
                        }

					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
            thread.start();
        }
    }
}
