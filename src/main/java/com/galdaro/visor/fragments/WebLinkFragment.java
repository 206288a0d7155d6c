/*
 * Shows one web address in a WebView, either full screen or below a themed toolbar whose
 * navigation arrow acts as back. onCreateView takes its settings from the arguments, lets a
 * saved-state bundle override them, and sets up the view, while the page itself is loaded only in
 * onResume, when the view has no URL yet. The origin value decides the extras: web-link pages send
 * a visit metric each time a page finishes, art-link pages create a lazy metric event on resume
 * and send it on pause, and widget pages get a 16:9 height that is recomputed on configuration
 * changes. Clicked links are intercepted: mail links and links containing a given substring are
 * handed to other apps, and the rest load in the same view.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.utils.UrlHelper;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.pageitems.WebLinkView;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

public class WebLinkFragment extends Fragment implements View.OnClickListener {

	/**
	 * Keys shared by arguments and saved state; EXTRA_ART_LINK_ID is only written to and read from
	 * saved state, never from the arguments.
	 */
	public static final String LOG_TAG = "WebLinkFragment";
	public static final String EXTRA_URI = "uri";
	public static final String EXTRA_IS_TABLET = "isTablet";
	public static final String EXTRA_FULL_SCREEN = "fullScreen";
	public static final String EXTRA_ART_LINK_ID = "artlink_id";
	public static final String EXTRA_FROM = "from";
	private WebView mWebView;
	private String mUri = null;
	private boolean mIsTablet;
	private ViewGroup mContainerLayout;

	/**
	 * Origin of the page, passed as a Serializable argument; getValue returns the ordinal, so
	 * reordering the constants changes the numbers it yields.
	 */
	public enum From {
		FROM_WEBLINK, FROM_ARTLINK, FROM_HTMWIDGET, OTHER;

		public int getValue() {
			return this.ordinal();
		}
	}

	private From mFrom;

	private Toolbar mToolbar;

	private String mArtLinkId;

	private boolean mFullScreen = false;

	private String mLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weblink, null);
		mContainerLayout = (ViewGroup)view.findViewById(R.id.fragment_weblink_container);
		if (this.getArguments() != null) {
			mUri = this.getArguments().getString(EXTRA_URI);
			mIsTablet = this.getArguments().getBoolean(EXTRA_IS_TABLET, false);
			mFullScreen = this.getArguments().getBoolean(EXTRA_FULL_SCREEN, false);
			mLabel = this.getArguments().getString("custombuttonlabel");
			mFrom = (From) this.getArguments().getSerializable(EXTRA_FROM);
		}
		// For art links the id comes from the hosting activity's intent extras, not the fragment
		// arguments, so that intent must carry an extras bundle.
		if (mFrom == From.FROM_ARTLINK) {
			mArtLinkId = getActivity().getIntent().getExtras().getString("id_artlink");
		}
		
		// Saved state is applied after the arguments so a recreated fragment keeps its own values;
		// the label is never saved and always comes from the arguments.
		if (savedInstanceState != null) {
			
			mUri = savedInstanceState.getString(EXTRA_URI);
			mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
			mFrom = (From) savedInstanceState.getSerializable(EXTRA_FROM);
			mArtLinkId = savedInstanceState.getString(EXTRA_ART_LINK_ID);
			mFullScreen = savedInstanceState.getBoolean(EXTRA_FULL_SCREEN);
		}

		// Full-screen mode hides the status bar on the whole activity window and skips toolbar
		// setup, so mToolbar stays null.
		if (mFullScreen) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			initToolbar(view);
		}

		mWebView = (WebView) view.findViewById(R.id.weblink_webView);
		if (mFrom == From.FROM_HTMWIDGET)
			initWebViewSize();
		initWebView();

		return view;
	}

	/***
	 * Método que iniciará la toolbar con el botón de retroceso y ocultará el logo de la aplicación
	 *
	 * @param view Se pasa la vista para encontrar los diferentes layouts desde aquí
	 */
	private void initToolbar(View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (mToolbar != null) {

			// Listado de proveedores de navegación
			ConfigCompacter.Source[] providers = {
					ConfigCompacter.Source.COMMON
			};

			// Obtenemos el valor del color de la barra de navegación
			String  navigationBarColor = AppConfig.getInstance().getColorByLevel("navigationBar", providers[0], ResourceResolver.Level.GLOBAL_PAYLOAD);

			// An empty bar colour falls back to the primary colour; the buttons colour below has
			// no fallback and goes straight to the colour lookup.
			if (!navigationBarColor.isEmpty()){
				mToolbar.setBackgroundColor(UIUtils.getColorIdentifier(navigationBarColor));
			} else {
				mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
			}

			mToolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));

			if (mLabel != null && !mLabel.isEmpty()) {
				mToolbar.setTitle(mLabel);
			}

			// Obtenemos el valor del color de los botones de la barra de navegación
			String  navigationButtonsColor = AppConfig.getInstance().getColorByLevel("navigationBarButtons", providers[0], ResourceResolver.Level.GLOBAL_PAYLOAD);

			// Canivamos el color de la flecha de retroceso
			Drawable upArrow = getResources().getDrawable(R.drawable.menu_arrow_left);
			upArrow.mutate().setColorFilter(UIUtils.getColorIdentifier(navigationButtonsColor), PorterDuff.Mode.SRC_ATOP);

			/// Colocamos le drawable como icono de navegación
			mToolbar.setNavigationIcon(upArrow);

			// Ocultamos el logo de la toolbar
			View toolbarLogo = mToolbar.findViewById(R.id.toolbar_logo_imageView);
			toolbarLogo.setVisibility(View.GONE);
			
			mToolbar.setNavigationOnClickListener(this);
			mToolbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stamps the end time on the pending visit event and sends it; if no lazy event is stored
	 * under this key, nothing is sent.
	 */
	private void sendVisitUrl() {
		MetricManager manager = MetricManager.getInstance();
		final MetricEvent metricEvent = manager.getLazyEvent("weblink_visiturl");
		if (metricEvent != null) {
			metricEvent.getTimeCtx().setEnd(new Date());
			metricEvent.send();
		}
	}

	/**
	 * Finishes the event that createArtLinkEvent stored under the ARTLINK literal; since it runs
	 * from onPause, the event ends when the fragment pauses.
	 */
	private void sendArtLink() {
		MetricManager manager = MetricManager.getInstance();
		final MetricEvent metricEvent = manager.getLazyEvent(MetricEvent.EventType.ARTLINK.getLiteral());
		if (metricEvent != null) {
			metricEvent.getTimeCtx().setEnd(new Date());
			metricEvent.send();
		}
	}

	/**
	 * Builds an art-link event from the current publication context, a clone of the current issue
	 * context and the art-link id, then stores it as a lazy event for sendArtLink. If cloning
	 * fails, the event is not registered.
	 */
	private void createArtLinkEvent() {
		MetricManager manager = MetricManager.getInstance();
		final MetricEvent metricEvent = manager.newEvent(MetricEvent.EventType.ARTLINK);
		metricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
		IssueCtx issueCtx = null;
		try {
			issueCtx = (IssueCtx) VisorApp.getInstance().manager.getCurrentContext().getIssueCtx().clone();
			EventDataID eventId = new EventDataID(mArtLinkId);
			metricEvent.setEventData(eventId);
			metricEvent.setIssueCtx(issueCtx);
			MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.ARTLINK.getLiteral(), metricEvent);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Centres the view and makes its height 9/16 of the screen width, capped at the screen height:
	 * a 1080-wide screen gives 9720/16f = 607.5, truncated to 607, and a 1920-wide landscape one
	 * gives 1080. The parent must be a RelativeLayout, because the params are cast to that type.
	 */
	private void initWebViewSize() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.height = (int) (DeviceUtils.getScreenWidth() * 9 / 16f);
		params.height = Math.min(params.height, DeviceUtils.getScreenHeight());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// The app's formatted agent is appended to the default user agent after a slash.
		String ua = mWebView.getSettings().getUserAgentString() + "/" + AppConfig.getInstance().getUserAgentFormatted();

		mWebView.getSettings().setUserAgentString(ua);

		// autoscale is read only from the arguments and is never saved; when it is set, wide
		// viewport plus overview mode fit the page width to the screen.
		if (this.getArguments() != null && this.getArguments().getBoolean("autoscale", false)) {
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
		}

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webview, String url) {
				Log.d(LOG_TAG, "onPageFinished");
				// Runs for each page the view finishes, not only the first one; origins other than
				// web link and art link report nothing.
				switch (mFrom) {
				case FROM_WEBLINK:
					sendVisitUrl();
					break;
				case FROM_ARTLINK:
					IPVDualPagerActivity.getInstance().reader.sendPageVisited("Article", webview.getTitle());
					break;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String finalURL = UrlHelper.decodeURL(url);

				Log.i("TAG", "URL:"+url+" - finalURL:" +finalURL);

				// Mail links become an email intent instead of a navigation; returning true stops
				// the web view from trying to open the mailto address itself.
				if (finalURL != null && MailTo.isMailTo(finalURL)) {

					// Every colon is escaped and then only the first is restored, so
					// mailto:a@b?subject=x:y is parsed as mailto:a@b?subject=x%3Ay and later
					// colons stay escaped.
					MailTo mt = MailTo.parse(finalURL.replace(":", "%3A").replaceFirst("%3A", ":"));
					Intent i = WebLinkView.newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					startActivity(i);
					view.reload();
					return true;
				} else {


					// The substring test uses the raw URL, but the shared text is read from the
					// text query parameter of the decoded one. If the target package is not
					// installed, the lookup throws, and the catch shows a short message and opens
					// the package's store page instead.
					if(url.contains("whatsapp")) {
						PackageManager pm = getContext().getPackageManager();
						try {
							// Get text from link
							String text = Uri.parse(finalURL).getQueryParameter("text");
							Intent waIntent = new Intent(Intent.ACTION_SEND);
							waIntent.setType("text/plain");
							waIntent.setPackage("com.whatsapp");

							// Throws NameNotFoundException if WhatsApp is not installed
							pm.getPackageInfo(waIntent.getPackage(), PackageManager.GET_ACTIVITIES);
							waIntent.putExtra(Intent.EXTRA_TEXT, text);
							startActivity(Intent.createChooser(waIntent, "Share with"));
						} catch (PackageManager.NameNotFoundException e) {

							Toast.makeText(getActivity(), "Whatsapp not found", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
							startActivity(intent);
						}
					} else {
						view.loadUrl(url);
					}
					// Returning true for every non-mail link means the web view never navigates on
					// its own; plain links are loaded explicitly just above.
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(LOG_TAG, "Empezamos a cargar la url: " + url);
			};

		});

		CookieStore cookies = VisorApp.getInstance().getCookieStore();

		// The store keeps each cookie under the host that set it: the page's host's go to the web view's cookie manager for the page's address.
		for (HttpCookie cookie : mUri != null ? cookies.get(URI.create(mUri)) : new ArrayList<HttpCookie>()) {
			CookieManager.getInstance().setCookie(mUri, cookie.getName() + "=" + cookie.getValue());
		}
		Log.d(LOG_TAG, "Cookies copiadas");
		// Before Gingerbread, touches explicitly request focus for the web view; returning false
		// leaves the touch to normal handling.
		if (VersionUtils.isBeforeGingerbread()) {
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * An art-link event is created on every resume and sent on every pause, so each visible period
	 * yields one event. The address is loaded only while the view has none, so resuming keeps the
	 * current page instead of returning to mUri.
	 */
	@Override
	public void onResume() {
		if (mFrom == From.FROM_ARTLINK) {
			createArtLinkEvent();
		}
		super.onResume();
		if (mUri != null) {
			if (mWebView.getUrl() == null) {
				mWebView.loadUrl(mUri);
			}
		} else {
			Log.e(LOG_TAG, "No se ha recibido ninguna url o path para cargar en el webView");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFrom == From.FROM_ARTLINK) {
			sendArtLink();
		}
	}

	/**
	 * Reads the same saved values that onCreateView already applied; the toolbar and web view
	 * setup are not redone here.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			
			mUri = savedInstanceState.getString(EXTRA_URI);
			mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
			mFrom = (From) savedInstanceState.getSerializable(EXTRA_FROM);
			mArtLinkId = savedInstanceState.getString(EXTRA_ART_LINK_ID);
			mFullScreen = savedInstanceState.getBoolean(EXTRA_FULL_SCREEN);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_URI, mUri);
		outState.putBoolean(EXTRA_IS_TABLET, mIsTablet);
		outState.putSerializable(EXTRA_FROM, mFrom);
		outState.putString(EXTRA_ART_LINK_ID, mArtLinkId);
		outState.putBoolean(EXTRA_FULL_SCREEN, mFullScreen);
	}

	/**
	 * Detaching and reattaching the web view forces a new layout pass, so it picks up the
	 * recomputed 16:9 height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mFrom == From.FROM_HTMWIDGET) {
			mContainerLayout.removeView(mWebView);
			initWebViewSize();
			mContainerLayout.addView(mWebView);
		}
	}

	/**
	 * Toolbar arrow taps arrive here and go to the activity's back handling.
	 */
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}
}
