/*
 * Builds an HTML ad banner and shows it in a WebView. The constructor opens an XSL stylesheet
 * through ResourceResolver and records whether a banner can be shown. requestAd then configures
 * the WebView and assembles an XML ad context from the current publication context, fresh app and
 * device contexts and the computed banner size. It transforms that context with the stylesheet and
 * loads the result into the view, or hides the view when the output is blank. Each request
 * consumes and closes the stylesheet stream, and the next request reopens it.
 */
package com.galdaro.visor.banners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.metric.xml.AppCtx;
import com.galdaro.visor.metric.xml.DeviceCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class BannersManager {

	private Activity mParentActivity;
	private static final String LOG_TAG = "BannersManager";
	private static final String BANNER_XSL_FILENAME = "adserver";
	private static final String BANNER_XSL_FILE_EXTENSION = ".xsl";

	/**
	 * Stylesheet stream, good for one transform only; requestAd closes it and sets it to null so
	 * that the next call opens a fresh one.
	 */
	private InputStream inputStream;

	/**
	 * Set once in the constructor to whether the stylesheet could be opened then; when false,
	 * requestAd only configures the WebView and never loads or hides it.
	 */
	private Boolean mustShowBanner = null;

	public BannersManager(Activity parentActivity) {

		mParentActivity = parentActivity;
		inputStream = getAdServerFile();
		if (inputStream == null) {
			mustShowBanner = false;
		} else {
			mustShowBanner = true;
		}
	}

	/**
	 * A missing resource and a read failure both yield null, which the constructor reads as no
	 * banner.
	 */
	private InputStream getAdServerFile() {
		try {
			return ResourceResolver.getFileByLevel(VisorApp.getInstance(),
					BANNER_XSL_FILENAME, BANNER_XSL_FILE_EXTENSION);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public void requestAd(final WebView webView) {

		if (webView == null) {
			Log.e(LOG_TAG, "El parámetro webView no puede ser null");
			return;
		}
		// The WebView is configured even when no banner will be shown.
		setupWebView(webView, mParentActivity);

		if (mustShowBanner) {
			final String xml = generatingXML(webView);

			// Null after an earlier request closed the stream, so later requests reopen the
			// stylesheet here.
			if (inputStream == null) {
				inputStream = getAdServerFile();
			}
			StringBuffer sb = processXSLT(xml, inputStream);
			IOUtils.silentClose(inputStream);
			inputStream = null;

			// A failed transform gives null and whitespace-only output counts as empty; in both
			// cases the view is hidden instead of showing an empty banner.
			if (sb != null && !TextUtils.isEmpty(sb.toString().trim())) {
				// Relative URLs in the generated HTML resolve against this base URL.
				webView.loadDataWithBaseURL("http://localhost",
						sb.toString(), "text/html", "utf-8", null);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Enables JavaScript for the ad markup. When the flag is false or unset, every navigation
	 * starts WebActivity with the URL in the uri_web extra, and returning true stops the WebView
	 * from loading that URL itself.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView, final Activity parentActivity) {

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());

		Boolean bannerEnSafari = VisorApp.getInstance().config
				.isBannerEnSafari();
		// Links open inside the app unless the config asks for the external browser
		if (bannerEnSafari == null || !bannerEnSafari)
		{
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					parentActivity.startActivity(new Intent(parentActivity,
							WebActivity.class).putExtra("uri_web", url));
					return true;
				}
			});
		}
		
	}

	/**
	 * Wraps the fragments in an adcontext root in a fixed order: publication (left out when there
	 * is no current flow context), then app, then device, then size. Each context object is
	 * written through its toString.
	 */
	private String generatingXML(WebView webView) {

		PubCtx pubCtx = null;
		FlowContext context = VisorApp.getInstance().manager.getCurrentContext();

		if (context != null) {
			pubCtx = context.getPubCtx();
		}

		AppCtx appCtx = new AppCtx();
		DeviceCtx deviceCtx = new DeviceCtx();

		StringBuilder sb = new StringBuilder();
		sb.append("<adcontext>");

		sb.append((pubCtx != null) ? pubCtx.toString() : "");
		sb.append((appCtx != null) ? appCtx.toString() : "");
		sb.append((deviceCtx != null) ? deviceCtx.toString() : "");
		sb.append(generateSize(webView));

		sb.append("</adcontext>");

		// Logs the whole ad context at debug level under its own tag.
		Log.d("BANNERPUBLICIDAD", sb.toString());

		return sb.toString();

	}

	/**
	 * The cast requires RelativeLayout params on the WebView. Margins are already in pixels and are
	 * used as they are. In landscape only the height is recomputed; in portrait only the width. The other
	 * side keeps the raw layout value, which may be a negative constant such as MATCH_PARENT.
	 * Example: with side margins of 16 and 16 px, scoreMarg is 32 px, so a 720 px wide
	 * screen gives width 688.
	 */
	private String generateSize(WebView webView) {
		int width = 0;
		int height = 0;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();

		width = params.width;
		height = params.height;

		if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) {
			float topToolBarHeight = DeviceUtils.getActionBarHeight();
			float scoreMarg = params.topMargin + params.bottomMargin;
			// Example: a 1080 px screen height, a 112 px action bar and vertical margins of 8 and
			// 8 give 1080 - 112 - 16 = 952.
			height = (int) (DeviceUtils.getScreenHeight() - topToolBarHeight - scoreMarg);
		} else {
			float scoreMarg = params.leftMargin + params.rightMargin;
			width = (int) (DeviceUtils.getScreenWidth() - scoreMarg);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<size");
		sb.append(" width=").append("\"").append(width).append("\"");
		sb.append(" height=").append("\"").append(height).append("\"");
		sb.append(" />");

		return sb.toString();
	}

	/**
	 * Returns the transform output as the StringWriter's buffer. It returns null when the factory
	 * cannot be configured, when the stylesheet fails to compile or when the transform fails, and
	 * it only prints those errors. A new TransformerFactory is created on each call, and the
	 * stylesheet bytes are read with the platform default charset.
	 */
	private StringBuffer processXSLT(String xml, InputStream xslStream) {

		StringBuffer sb = null;
		try {
			StreamSource xmlDoc = new StreamSource(new StringReader(xml));
			StreamSource xslDoc = new StreamSource(new InputStreamReader(
					xslStream));

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(xslDoc);
			if (transformer != null) {
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);

				transformer.transform(xmlDoc, result);
				sb = writer.getBuffer();
			} else {
				Log.e(LOG_TAG, "La llamada newTransformer() ha devuelto null");
			}

		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return sb;
	}
}
