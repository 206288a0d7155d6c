/*
 * Keeps one process-wide login state and reports each result to java.util.Observer instances as an
 * Integer code. Configuration decides which server steps run: a device registration call to the
 * "registrar_iphone" URL with a signed udid, and an entitlements request built from the profile,
 * whose plist reply becomes the current Login. getInstance creates the singleton and, when there
 * is no login and none is running, calls start(), which restores the saved profile and logs in
 * again on a background thread. loginInProcess and mLock coordinate callers: waitIfLoginInProgress
 * blocks until loginSync or logoutSync clears the flag and calls notifyAll. An observer passed to
 * a single call is added before that call's notification and removed right after it.
 */
package com.galdaro.visor.loginmanager;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.gigya.GigyaAccountsListener;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.utils.SecurePreferences;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.ThreadUtils;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Singleton manager for the user Login data, this stores the login information after server response, and this data can be stored and fetch
 * in Preferences at Visor startup.
 */
public class LoginManager extends Observable {
	
	private static final String LOG_TAG = "LoginManager";
	/**
	 * Codes reach observers as the Integer argument of notifyObservers. Failures are negative and
	 * successes positive.
	 */
	public static final int NOT_LOGGED_BEFORE = -1;
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_ERROR = -2;
	public static final int HTTP_ERROR = -3;
	public static final int PARSER_ERROR = -4;
	public static final int LOGOUT_SUCCESS = 2;

	/**
	 * Null before start() and while loginSync is waiting on the server; after any attempt it holds
	 * either a parsed Login or a dummy.
	 */
	private Login currentLogin;
	/**
	 * Set to true before login or logout starts its thread, and back to false in the finally
	 * blocks of loginSync and logoutSync.
	 */
	private boolean loginInProcess;
	
	private String entitlementsService = null;
	private String logoutUrl = null;
	private String registerIphoneService = null;
	private boolean entitlementsEnabled = false;
	private boolean registerIphoneEnabled = false;
	private CookieManager mCookieManager;

	private final Object mLock = new Object();

	private static LoginManager mInstance;

	/**
	 * During logout, cookies whose names start with this prefix are put back into the store; all
	 * others are dropped.
	 */
	private String ISAPI_PREFIX_COOKIE = "ISAPIEPUSR";
	
	/**
	 * Default constructor
	 */
	private LoginManager() {
		// A blank or whitespace-only URL disables the subscription path, and logoutUrl is then
		// never read, so it stays null.
		this.entitlementsService = com.galdaro.visor.flowmanager.AppConfig
			.getInstance().getURLService("entitlementsService",
				ConfigCompacter.Source.PDF);
		

		if (this.entitlementsService == null || this.entitlementsService.trim().equals("")) {
			this.entitlementsEnabled = false;
			Log.i(LOG_TAG, "entitlementsService es null o vacia", null);
			this.entitlementsService = null;
		} else {
			this.entitlementsEnabled = true;
			this.logoutUrl = com.galdaro.visor.flowmanager.AppConfig
				.getInstance().getURLService("logoutURL",
					ConfigCompacter.Source.PDF);
		}
		
	
		// This URL alone decides isISAPIEnabled(); it is independent of the entitlements setting.
		this.registerIphoneService = com.galdaro.visor.flowmanager.AppConfig
			.getInstance().getURLService("registrar_iphone",
				ConfigCompacter.Source.PDF);
		


		if (this.registerIphoneService == null || this.registerIphoneService.trim().equals("")) {
			this.registerIphoneEnabled = false;
			Log.i(LOG_TAG, "registrar_iphone es null o vacia", null);
			this.registerIphoneService = null;
		} else {
			this.registerIphoneEnabled = true;
		}

	}

	/**
	 * After creation, every call checks under the class lock and runs start() only if there is no
	 * current login and none in progress. Because start() sets currentLogin, later calls do not
	 * restart it.
	 */
	public static LoginManager getInstance() {
		if (mInstance == null) {
			synchronized (LoginManager.class) {
				if (mInstance == null) {
					mInstance = new LoginManager();
				}
			}
		}
		synchronized (LoginManager.class) {
			if (mInstance.currentLogin == null && !mInstance.loginInProcess) {
				mInstance.start();
			}
		}
		return mInstance;
	}

	/**
	 * With ISAPI enabled, login runs even without a saved profile; the profile is then null, so
	 * only the registration step runs. NOT_LOGGED_BEFORE goes only to observers that are already
	 * registered.
	 */
	public void start() {
		this.currentLogin = new Login();
		if (this.isISAPIEnabled() || currentLogin.hasProfileData()) {
			this.login(currentLogin.getProfileData(), null);
		} else {
			this.notifyObservers(Integer.valueOf(NOT_LOGGED_BEFORE));
		}
	}

	
	
	/**
	 * When neither service is configured, obs is added, sent HTTP_ERROR and removed on the calling
	 * thread. Otherwise the result arrives later from a new thread.
	 */
	public void login(final ProfileData profile, final Observer obs) {
		if (!this.isISAPIEnabled() && !this.isSubscriptionEnabled()) {
			Log.e(LOG_TAG,
					"No se ha definido un valor para entitlementsService y registerIphone");
			if (obs != null) {
				this.addObserver(obs);
			}
			this.notifyObservers(Integer.valueOf(HTTP_ERROR), obs);
			return;
		}
		// The flag is set before the thread starts, so getInstance and waitIfLoginInProgress see
		// it at once.
		this.loginInProcess = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				loginSync(profile, obs);
			}
		});
		t.start();
	}

	/**
	 * The flag check and the wait both happen under mLock. The sync methods call notifyAll under
	 * mLock after clearing the flag, so a caller arriving after the clear does not wait at all.
	 */
	public void waitIfLoginInProgress() {
		synchronized (mLock) {
			if (this.loginInProcess) {
				ThreadUtils.silentWait(mLock);
			}
		}
	}

	public void loginSync(ProfileData profile, Observer obs) {
		this.loginInProcess = true;
		if (obs != null) {
			this.addObserver(obs);
		}
		HTTPResourceLoader loader = new HTTPResourceLoader();

		String outputString = null;

		
		// The previous login is kept so that an invalid Gigya session can log it out. While the
		// request runs, currentLogin is null, so isLogged() returns false.
		Login previousLogin = this.currentLogin;
		this.currentLogin = null;
		Dict rootDict = null;
		try {
			
			if (this.isISAPIEnabled()) {
				String urlPostRegisterIphone = ISAPI.addParameters(
						VisorApp.getInstance(), AppConfig.getInstance().resolveServiceUrl(registerIphoneService));

				// addParameters returns null when signing fails, and registration is then skipped.
				if (urlPostRegisterIphone != null) {
					outputString = loader.getStringBufferFromURL(
							urlPostRegisterIphone,
							"utf-8",
							null, true).toString();
					// Blocks this background thread for 1000 ms before the entitlements step.
					SystemClock.sleep(1000);

				}
			}
		} catch (Throwable e) {
			/* A failed ISAPI registration is only logged */
			Log.e(LOG_TAG, "Ha fallado registro ISAPI " + e);

		}

		try {
			// If this condition fails, rootDict stays null and Login(null, profile) has a null
			// code. An ISAPI-only run therefore always ends with LOGIN_ERROR.
			if (this.isSubscriptionEnabled() && profile != null
					&& !profile.isParamsNull()) {
				// Clearing this first means only a logout section from the new response ends up on
				// the profile.
				profile.setlogoutData(null);
				// A static configuration flag chooses between a POST with a parameter map and a
				// GET with a query string.
				if (com.galdaro.visor.flowmanager.AppConfig
						.getEntitlementsPost()) {
					HashMap<String, String> paramsList = profile
							.getParamsForPost();
					if (AppConfig.getInstance().hasGigyaData()) {
						SecurePreferences mPreferences = new SecurePreferences(
								VisorApp.getInstance(), "gigya",
								GigyaAccountsListener.PREFERENCES_KEY, true);
						String gigyaToken = mPreferences
								.getString("key_gigya_token");
						String gigyaSecret = mPreferences
								.getString("key_gigya_secret");
						// The stored token and secret replace the session only when both exist;
						// otherwise whatever session GSAPI already holds is tested.
						if (gigyaToken != null && gigyaSecret != null) {
							GSAPI.getInstance().setSession(
									new GSSession(gigyaToken, gigyaSecret));
						}
						GSSession session = GSAPI.getInstance().getSession();
						boolean isValidSession = (session != null && session
								.isValid());
						// Returning here still runs the finally block, so waiters are released;
						// the previous login is logged out, or LOGIN_ERROR is sent without one.
						if (!isValidSession) {
							if (previousLogin != null) {
								this.currentLogin = previousLogin;
								this.logoutSync(obs);
							} else {
								this.currentLogin = Login.initDummyLogin();
								this.notifyObservers(Integer.valueOf(LOGIN_ERROR), obs);
							}
							GSAPI.getInstance().logout();
							return;
						} else {
							// UID is set to the profile's "usr" POST parameter, read from a second
							// call to getParamsForPost.
							paramsList.put("UID",
									profile.getParamsForPost().get("usr"));
						}
					}

					outputString = loader.getStringBufferFromURL(
							AppConfig.getInstance().resolveServiceUrl(this.entitlementsService),
							"utf-8",
							paramsList, false).toString();
					
					
				} else {
					// Build the URL connection
					String url = AppConfig.getInstance().resolveServiceUrl(this.entitlementsService);
					String paramsURLString = profile.getParamsForUrl();
					// Example: "svc?a=1" with params "b=2" becomes "svc?a=1&b=2"; "svc" becomes
					// "svc?b=2". Empty params leave the URL unchanged.
					if (paramsURLString.length() > 0) {
						url += ((url.contains("?")) ? "&" : "?");
						url += paramsURLString;
					}
					outputString = loader.getStringBufferFromURL(url,
							"utf-8",
							null, true).toString();

				}
				/* Parse the data with response */
				PListXMLParser parser = new PListXMLParser();
				PListXMLHandler handler = new PListXMLHandler();
				parser.setHandler(handler);
				parser.parse(outputString);
				// A non-Dict root throws ClassCastException, which the Throwable catch reports as
				// HTTP_ERROR. Only IllegalStateException is reported as PARSER_ERROR.
				rootDict = (Dict) parser.getHandler()
						.getPlist().getRootElement();
			}
			this.currentLogin = new Login(rootDict, profile);

		} catch (IllegalStateException e) {
			e.printStackTrace();
			// The catch body runs before finally, so observers see currentLogin null and
			// loginInProcess still true during this notification.
			this.notifyObservers(Integer.valueOf(PARSER_ERROR), obs);
			this.currentLogin = Login.initDummyLogin();
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			
			this.notifyObservers(Integer.valueOf(HTTP_ERROR), obs);
			this.currentLogin = Login.initDummyLogin();
			return;
		} finally {
			// Runs on every exit, including the Gigya return and both catches, so waiters are
			// always released.
			this.loginInProcess = false;
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}

		/*
		 * Notify observers whether the attempt was successful or not
		 */
		if (this.currentLogin.isLogged()) {
			this.notifyObservers(Integer.valueOf(LOGIN_SUCCESS), obs);
		} else {
			this.notifyObservers(Integer.valueOf(LOGIN_ERROR), obs);
		}
	}

	/**
	 * Override the observer to notify with change set
	 */
	@Override
	public void notifyObservers(Object data) {
		// Observable delivers only after setChanged, so calling it here makes every
		// notifyObservers call reach observers.
		setChanged();
		super.notifyObservers(data);
	}

	public void notifyObservers(Object data, Observer obs) {
		notifyObservers(data);
		// Removing obs after its notification means a per-call observer receives exactly one
		// result.
		this.deleteObserver(obs);
	}

	/**
	 * @return if the current user is logged
	 */
	public boolean isLogged() {
		return (this.currentLogin != null) ? this.currentLogin.isLogged()
				: false;
	}

	public boolean isLoginInProcess() {
		return this.loginInProcess;
	}

	/**
	 * Check if the subscription is enabled in the app configuration (then
	 * profile is used)
	 */
	public boolean isSubscriptionEnabled() {
		return this.entitlementsEnabled;
	}

	/**
	 * Check if the iSAPI is enabled in the app configuration (then profile is
	 * used)
	 */
	public boolean isISAPIEnabled() {
		return this.registerIphoneEnabled;
	}

	public void logout(final Observer obs) {
		// As in login, the flag is raised before the thread starts.
		this.loginInProcess = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				logoutSync(obs);
			}
		});
		t.start();
	}

	/**
	 * Without a currentLogin, as while a login is in progress, HTTP_ERROR is sent. The server call
	 * is made only with subscription, profile params and logoutUrl all present, and its response
	 * is ignored. The local logout still runs without it.
	 */
	public void logoutSync(final Observer obs) {
		this.loginInProcess = true;
		
		if (obs != null) {
			this.addObserver(obs);
		}
		/* Initialize variables */
		HTTPResourceLoader loader = new HTTPResourceLoader();

		try {
			final ProfileData profile = currentLogin.getProfileData();
			if (this.isSubscriptionEnabled() && profile != null
					&& !profile.isParamsNull()
					&& this.logoutUrl != null) {
				if (com.galdaro.visor.flowmanager.AppConfig
						.getEntitlementsPost()) {
					HashMap<String, String> paramsList = profile
							.getParamsForPost();
					loader.getStringBufferFromURL(
									AppConfig.getInstance().resolveServiceUrl(this.logoutUrl),
									"utf-8",
									paramsList, false).toString();
				} else {
					// Build the URL connection
					String logoutUrl = AppConfig.getInstance().resolveServiceUrl(this.logoutUrl);
					String paramsURLString = profile.getParamsForUrl();
					// Unlike the login path, a null parameter string is tolerated here.
					if (paramsURLString != null && paramsURLString.length() > 0) {
						logoutUrl += ((logoutUrl.contains("?")) ? "&" : "?");
						logoutUrl += paramsURLString;
					}
					loader.getStringBufferFromURL(logoutUrl,
							"utf-8",
							null, false).toString();
				}
				
			}

			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			this.notifyObservers(Integer.valueOf(PARSER_ERROR), obs);
			// After a failure the local cleanup below is skipped: the stored preferences and
			// cookies are left as they were, and only currentLogin is replaced by a dummy.
			this.currentLogin = Login.initDummyLogin();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			this.notifyObservers(Integer.valueOf(HTTP_ERROR), obs);
			this.currentLogin = Login.initDummyLogin();
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			this.notifyObservers(Integer.valueOf(HTTP_ERROR), obs);
			this.currentLogin = Login.initDummyLogin();
			return;
		} finally {
			this.loginInProcess = false;
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
		// Wipes the stored profile and empties this Login, which afterwards reports isLogged()
		// false; the object itself stays in currentLogin.
		this.currentLogin.logout();
		
		/**Se hace clear al contexto**/
		VisorApp.getInstance().manager.getCurrentContext().clearAddonsMap();
					
		CookieStore cookieStore = VisorApp.getInstance().getCookieStore();
		if(cookieStore!=null){
			// A copy: a store may hand out a live view of its cookies, which removeAll empties.
			List<HttpCookie> cookies = new ArrayList<HttpCookie>(cookieStore.getCookies());
			// Each cookie's host, so that a kept cookie goes back to the host that set it.
			HashMap<HttpCookie, URI> hosts = new HashMap<HttpCookie, URI>();
			for (URI uri : cookieStore.getURIs()) for (HttpCookie cookie : cookieStore.get(uri)) hosts.put(cookie, uri);
		    // Every cookie is removed first; the loop below re-adds only the prefixed ones. For
		    // example, "ISAPIEPUSR_x" is kept and "SESSION" is dropped.
		    cookieStore.removeAll();
		    String cookieName = null;
		    for (HttpCookie cookie : cookies) {
		       cookieName = cookie.getName();
		       
		       if (cookieName != null && cookieName.startsWith(ISAPI_PREFIX_COOKIE)) {
		    	   cookieStore.add(hosts.get(cookie), cookie);
		       }
		    }
		}
		/* Set shown time to default to allow new modal login dialogs */
		SharedPreferencesWrapper.saveLastLoginDialogShown(0);
		/* Something went ok, notify observers */
		this.notifyObservers(Integer.valueOf(LOGOUT_SUCCESS), obs);
	}

	@SuppressLint("DefaultLocale")
	public boolean isAccessible(String code) {
		// An empty code is open to everyone, even when logged out. A non-empty code is lower-cased
		// so it matches the stored products; for example, "ABC" matches "abc".
		if (code != null && code.length() == 0) {
			return true;
		}
		if (this.isLogged()) {
			return this.currentLogin.isProductAvailable(code.toLowerCase());
		} else {
			return false;
		}
	}

	public Login getCurrentLogin() {
		return this.currentLogin;
	}

}
