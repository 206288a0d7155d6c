/*
 * Connects a WebView to Java code: it exposes a JavaScript interface object, runs JavaScript
 * expressions through javascript: URLs, and loads URLs from any thread. onDestroy removes the
 * exposed interface.
 */
package es.galdaro.webwrapper.webbridge;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.webkit.WebView;

public class BaseWrapperBridge implements WrapperBridge {

    private WebView webView;
    private static final String INTERFACE_NAME = "wrapperBridgeAndroid";
    BaseJavaScriptInterface javaScriptInterface;

    @SuppressLint("JavascriptInterface")
    public BaseWrapperBridge(final WebView webview, final BaseJavaScriptInterface javaScriptInterface) {
        this.javaScriptInterface = javaScriptInterface;
        this.webView = webview;
        // Page scripts reach this object as the global wrapperBridgeAndroid.
        webview.addJavascriptInterface(javaScriptInterface, INTERFACE_NAME);
    }

    @Override
    public void onDestroy() {
        unRegisterHtmlCallback();
        // After this, page scripts can no longer see the interface object.
        webView.removeJavascriptInterface(INTERFACE_NAME);
    }

    @Override
    public void registerHtmlCallback(BaseWebViewProvider provider) {
    }

    @Override
    public void unRegisterHtmlCallback() {
    }

    /**
     * The placeholder is replaced with the expression text as given, so "go()" becomes
     * "javascript:go();".
     */
    private final static String JAVASCRIPT_EVALUATE = "javascript:EXPRESION;";
    @Override
    public void evaluteJavaScriptExpression(final String expression){
        loadUrl(JAVASCRIPT_EVALUATE.replace("EXPRESION", expression));
    }

    @Override
    public void loadUrl(final String url) {
        // On the main thread the URL is loaded at once; from any other thread the call is posted
        // to the view's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
}
