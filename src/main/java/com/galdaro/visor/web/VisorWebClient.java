/*
 * A WebView client that opens every URL starting with "http" in a new WebActivity instead of
 * loading it in the current WebView. URLs with other schemes are left to PMWebViewClient's
 * handling.
 */
package com.galdaro.visor.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galdaro.visor.activities.WebActivity;

import es.galdaro.webwrapper.webkit.PMWebViewClient;

public class VisorWebClient extends PMWebViewClient {

    private Context context;

    public VisorWebClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A prefix of "http" already covers "https", so file and custom schemes are the ones
        // passed to the superclass.
        boolean isOverriding = url.startsWith("https") || url.startsWith("http");
        if (isOverriding) {
            // The context should be an Activity, since starting an activity from another context
            // needs FLAG_ACTIVITY_NEW_TASK, which is not set here; uri_web and uri_name both carry
            // the URL.
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("fromcustombutton", true).
                    putExtra("uri_web", url).
                    putExtra("autoscale", true).
                    putExtra("uri_name", url);
            context.startActivity(intent);

        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Returning true tells the WebView that this client handled the URL, so the current page
        // does not navigate.
        return true;
    }
}
