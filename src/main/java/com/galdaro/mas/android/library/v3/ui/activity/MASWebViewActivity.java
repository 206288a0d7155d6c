/*
 * Shows a web page in a full-screen WebView, taking the start address from the launching intent
 * or, after recreation, from saved state. onCreate reads that address, inflates the layout, binds
 * the views, attaches a client that shows a progress bar while a page loads, applies the WebView
 * settings, loads the page and finally wires up the back, forward, refresh and share buttons. The
 * url field is shared by loading, state saving and sharing, and it keeps the start address even
 * after the user navigates to other pages.
 */
package com.galdaro.mas.android.library.v3.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galdaro.mas.android.library.R;

public class MASWebViewActivity extends Activity {

    /**
     * Key for the start address, used both in the launching intent's extras and in the saved
     * instance state.
     */
    public interface initBundle {
        String WEB_URL = "web_url";
    }

    ProgressBar loadingProgressBar;
    WebView webView;
    ImageView menuWebBackButton, menuWebForwardButton, menuRefresh, menuShare;
    View webViewActionBar;

    String url;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated, so the saved address is used
        // instead of the intent extra.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(initBundle.WEB_URL);
        } else {
            url = getIntent().getExtras().getString(initBundle.WEB_URL);
        }

        setContentView(R.layout.activity_web_mas);

        // Views must be bound before the client, settings and listeners are applied, because all
        // of them use these fields.
        injectViews();

        // Attached before loadUrl so that the progress bar also reacts to the first page load.
        webView.setWebViewClient(new SwAWebClient());

        configureWebView();

        webView.loadUrl(url);

        setClickListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the start address so that a recreated activity reloads the same page through
        // onCreate.
        outState.putString(initBundle.WEB_URL, url);
    }

    private void injectViews() {
        webView = (WebView) findViewById(R.id.mas_web_view);

        menuWebBackButton = (ImageView) findViewById(R.id.mas_menu_web_back);
        menuWebForwardButton = (ImageView) findViewById(R.id.mas_menu_web_forward);
        menuRefresh = (ImageView) findViewById(R.id.mas_menu_refresh);
        menuShare = (ImageView) findViewById(R.id.mas_menu_share);

        loadingProgressBar = (ProgressBar) findViewById(R.id.masWebLoadingProgressBar);

        webViewActionBar = findViewById(R.id.masWebViewActionBar);
    }

    private void setClickListeners() {
        menuWebForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history checks make a tap do nothing when there is no page in that
                // direction.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        menuWebBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        menuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the start address as text with an empty recipient list; if no app handles
                // the send action, the failure is only logged.
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/html");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                mailIntent.putExtra(Intent.EXTRA_TEXT, url);

                try {
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException exception) {
                    Log.e("newsApp_Detail", "Error al enviar email: " + exception.getMessage());
                }
            }
        });
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        makeMediumDefaultZoom(settings);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        setAllowContentAccess(settings);
        settings.setSupportMultipleWindows(true);
        allowUniversalAccessWhereSupported(settings);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        setDatabasePath(MASWebViewActivity.this, settings);
        // The app cache uses the same private databases directory that setDatabasePath sets on
        // older versions.
        settings.setAppCachePath(getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(false);
    }

    private void makeMediumDefaultZoom(WebSettings settings) {
        // The default zoom density is applied only below KitKat, so newer versions skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void allowUniversalAccessWhereSupported(WebSettings settings) {
        // From API 16 on, pages loaded from file URLs are denied access to other file URLs and to
        // content of any origin; older versions keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    private void setDatabasePath(Context context, WebSettings settings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.
                    setDatabasePath(context.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        }
    }

    private void setAllowContentAccess(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
    }

    /**
     * Shows the progress bar while each page loads and keeps link navigation inside this WebView.
     */
    private class SwAWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingProgressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            return false;
        }
    }
}
