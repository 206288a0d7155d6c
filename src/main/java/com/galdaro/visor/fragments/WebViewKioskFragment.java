/*
 * Renders the kiosk screen as a web page compiled from a mustache template filled with device,
 * login and publication data, and lets that page call back into the fragment. onCreateView
 * restores the flow context, warns when offline, configures the WebView, builds the parameter map
 * and asks the wrapper to compile the template. The compiled HTML is loaded against a base URL in
 * the app's webapp files folder. A bridge attaches a JS interface that is given this fragment as
 * its provider, and jsHandler turns page events into opening a publication through the inherited
 * onItemClick or opening a link.
 */
package com.galdaro.visor.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galdaro.R;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.StringUtils;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.web.MulticabeceraJSInterface;
import com.galdaro.visor.web.VisorWebClient;
import com.galdaro.visor.xml.objects.PublicationType;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.webbridge.BaseWrapperBridge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewKioskFragment extends KioskFragment implements MulticabeceraJSInterface.MulticabeceraWebProvider {

	private BaseWrapperBridge baseWrapperBridge;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_kiosk_webview, container, false);

		// A recreated fragment restores the shared flow context from the saved bundle before
		// anything reads it.
		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
		}

		// When offline, any no-connection message already showing is cleared and a permanent one
		// is shown, whose tap resets the app.
		if (!NetworkUtils.isConnected()) {
			if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
				VisorApp.getInstance().clearMessage();
			}
			VisorApp.getInstance().showNoConnectionMessagePermanently(getActivity(), new MessageBar.OnMessageClickListener() {
				@Override
				public void onMessageClick(Parcelable token) {
					VisorApp.getInstance().resetApp(getActivity(), true);
				}
			});
		}

		// Web contents debugging is enabled only for debuggable builds, and only from KitKat, the
		// first level that has this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		final WebView webView = (WebView) view.findViewById(R.id.kiosk_webview);
		webView.setWebViewClient(new VisorWebClient(getActivity()));
		WebSettings webSettings = webView.getSettings();

		// The template page may run scripts, open windows, read local files and content URIs, and
		// use DOM, database and app cache storage; form data is not saved.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSaveFormData(false);

		List<PublicationType> publications = VisorApp.getManager().getPublicationTypes();
		Map<String, Object> params = new HashMap<String, Object>();
		// Flags are added only when true, so a mustache section on them renders only then;
		// isTablet and isSmartphone are exclusive, chosen by the larger-than-seven-inch tablet
		// test.
		params.put("isAndroid", true);
		if (DeviceUtils.isTabletHigherSevenInch())
			params.put("isTablet", true);
		else
			params.put("isSmartphone", true);
		if (LoginManager.getInstance().isLogged())
			params.put("isLogged", true);

		// Whole seconds, by integer division: 12345 ms becomes 12.
		params.put("timeStamp", Calendar.getInstance().getTimeInMillis() / 1000);

		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		// One map per publication in list order; free, comment and category keys appear only when
		// set. A category becomes its own flag key, isCat_ plus the transliterated name, so the
		// template can test each category separately.
		for (PublicationType pub : publications) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", pub.getId());
			item.put("idsys", pub.getIdsys());
			item.put("name", pub.getName());
			item.put("lastPubDate", pub.getLastPubDate());
			item.put("urlTpu", pub.getUrltpu());
			item.put("lastCoverThumbURL", pub.getLastcoverthmbURL());
			item.put("lastCoverURL", pub.getLastcoverURL());
			if (pub.isFree())
				item.put("free", true);
			if (pub.getComment() != null && pub.getComment().length() > 0)
				item.put("comment", pub.getComment());
			if (pub.getCategory() != null && pub.getCategory().length() > 0)
				item.put("isCat_" + StringUtils.transliterate(pub.getCategory()), true);
			types.add(item);
		}
		params.put("publications", types);

		WebWrapper.getInstance().compile("multicabecera.mustache", params, new CompileListener() {
			@Override
			public void onCompileFinish(String parsedTemplate) {
				// The cache is cleared before each load, and the base URL points at the webapp
				// folder so relative references in the template resolve to local files.
				webView.clearCache(true);
				webView.loadDataWithBaseURL("file://" + VisorApp.getInstance().getFilesDir().getAbsolutePath() + "/webapp/", parsedTemplate, "text/html", "utf-8", null);
			}
		});

		baseWrapperBridge = new BaseWrapperBridge(webView, new MulticabeceraJSInterface(this));

		return view;
	}

	/**
	 * The list hooks inherited from KioskFragment, and onLoadFinished below, do nothing for this
	 * web-based screen.
	 */
	@Override
	void notifyDataSetChange(){}

	@Override
	void applyPauseOnScrollListener(){}

	@Override
	public void onLoadFinished() {
	}

	/**
	 * Posts to the UI thread a search for the publication with a matching id, then opens it by
	 * list position through onItemClick with null views; an unknown id leaves position at -1, and
	 * nothing opens.
	 */
	private void openTPU(final String idpub) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<PublicationType> publications = VisorApp.getManager().getPublicationTypes();
				int position = -1;
				for (PublicationType publicationType : publications) {
					if (publicationType.getId().equals(idpub))
						position = publications.indexOf(publicationType);
				}
				if (position >= 0)
					onItemClick(null, null, position, 0);
			}
		});
	}

	@Override
	public void jsHandler(String event, String data) {
		switch (event) {
			case "openTPU":
				try {
					JSONObject obj = new JSONObject(data);
					final String idpub = obj.getString("id");
					openTPU(idpub);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "openWebLink":
				try {
					JSONObject obj = new JSONObject(data);
					final boolean openInBrowser = obj.getBoolean("inBrowser");
					openLink(obj.getString("linkUrl"), openInBrowser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * When offline, no intent starts and the no-connection message appears instead. When online,
	 * the link goes either to an outside viewer through ACTION_VIEW or to WebActivity with the
	 * custom-button and autoscale extras.
	 */
	private void openLink(String linkUrl, boolean openInBrowser) {
		if (NetworkUtils.isConnected()) {
			Intent intent = openInBrowser ?
					new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)) :
					new Intent(getActivity(), WebActivity.class)
							.putExtra("fromcustombutton", true)
							.putExtra("uri_web", linkUrl)
							.putExtra("autoscale", true);
			startActivity(intent);
		} else {
			showNoIntenetConnectionBox();
		}
	}

	/**
	 * Shows the permanent message only when none is already showing; a tap on it resets the app
	 * only once connectivity is back and otherwise does nothing.
	 */
	private void showNoIntenetConnectionBox() {
		if (!VisorApp.getInstance().isShowingNoConnectionMessage()) {
			VisorApp.getInstance().showNoConnectionMessagePermanently(getActivity(), new MessageBar.OnMessageClickListener() {
				@Override
				public void onMessageClick(Parcelable token) {
					if (NetworkUtils.isConnected()) {
						VisorApp.getInstance().resetApp(getActivity(), false);
					}
				}
			});
		}
	}
}
