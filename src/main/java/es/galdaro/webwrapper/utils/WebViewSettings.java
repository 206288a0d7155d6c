/*
 * Takes a context and a web view but currently applies no settings.
 */
package es.galdaro.webwrapper.utils;

import android.content.Context;
import android.webkit.WebView;

public class WebViewSettings {

    public WebViewSettings(Context mContext,WebView mWebView){
    }
}
