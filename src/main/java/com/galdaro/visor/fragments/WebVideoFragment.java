/*
 * Plays web video in a video-enabled WebView whose chrome client is given both the normal layout
 * and a separate full-screen frame. The address lives in the public mUri field, which is saved and
 * restored under the uri key, and onCreateView configures the view, gives it a 16:9 height and
 * loads mUri immediately. Pause and resume are forwarded to the web view through reflection, and
 * onBackPressed lets the host send back presses to the chrome client first and then to the web
 * history.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;

public class WebVideoFragment extends Fragment {

	public final static String LOG_TAG = "WebLinkFragment";

	private VideoEnabledWebView mWeb;
	private VideoEnabledWebChromeClient mWebChromeClient;

	public String mUri = null;

	private WebLinkFragment.From mFrom;

	private FrameLayout mFullScreenLayout;

	private RelativeLayout mLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getString("uri");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webvideo, null);
		mLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
		mFullScreenLayout = (FrameLayout) view.findViewById(R.id.videoFullLayout);
		mWeb = (VideoEnabledWebView) view.findViewById(R.id.webView);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWebChromeClient = new VideoEnabledWebChromeClient(mLayout, mFullScreenLayout);
		mWeb.setWebChromeClient(mWebChromeClient);
		mWeb.setWebViewClient(new WebViewClient());

		initWebViewSize();

		// Loading happens on each view creation, so a rebuilt view starts again from mUri rather
		// than the last visited page.
		mWeb.loadUrl(mUri);

		return view;
	}

	/**
	 * Same centred 9/16-of-width height, capped at the screen height, as in WebLinkFragment; the
	 * parent must be a RelativeLayout.
	 */
	private void initWebViewSize() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWeb.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.height = (int) (DeviceUtils.getScreenWidth() * 9 / 16f);
		params.height = Math.min(params.height, DeviceUtils.getScreenHeight());
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// WebView's onResume is looked up by name at run time; any failure to find or invoke
			// it is printed and otherwise ignored.
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWeb, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWeb, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uri", mUri);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFrom == WebLinkFragment.From.FROM_HTMWIDGET) {
			mLayout.removeView(mWeb);
			initWebViewSize();
			mLayout.addView(mWeb);
		}
	}

	/**
	 * Returns true only when the press was spent going back in the web history. If the chrome
	 * client reports the press as handled, or there is no history, this returns false.
	 */
	public boolean onBackPressed() {
		if (!mWebChromeClient.onBackPressed() && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		} else {
			return false;
		}
	}

}
