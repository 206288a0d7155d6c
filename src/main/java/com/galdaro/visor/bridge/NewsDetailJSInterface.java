/*
 * Exposes four calls to JavaScript running in a WebView page and forwards each one, with its
 * argument unchanged, to the NewsDetailWebProvider given at construction. Page script can reach
 * only methods marked @JavascriptInterface, so the nested provider interface is reached only
 * through these wrappers. WebView invokes these methods on a background thread, not the UI thread.
 */
package com.galdaro.visor.bridge;

import android.webkit.JavascriptInterface;

import es.galdaro.webwrapper.webbridge.BaseJavaScriptInterface;

public class NewsDetailJSInterface extends BaseJavaScriptInterface{

    NewsDetailWebProvider newsDetailWebProvider;

    public NewsDetailJSInterface(NewsDetailWebProvider newsDetailWebProvider){
        super();
        this.newsDetailWebProvider = newsDetailWebProvider;
    }

    @JavascriptInterface
    public void onPrimaryMultimediaClick(){
        newsDetailWebProvider.onPrimaryMultimediaClick();
    }

    @JavascriptInterface
    public void onSecondaryMultimediaClick(){
        newsDetailWebProvider.onSecondaryMultimediaClick();
    }

    @JavascriptInterface
    public void launchYoutube(String url){
        newsDetailWebProvider.launchYoutube(url);
    }

    @JavascriptInterface
    public void shareItem(String url) {
        newsDetailWebProvider.shareItem(url);
    }

    public interface NewsDetailWebProvider extends BaseWebViewProvider{
        void onPrimaryMultimediaClick();
        void onSecondaryMultimediaClick();
        void launchYoutube(String videoId);
        void shareItem(String url);
    }
}
