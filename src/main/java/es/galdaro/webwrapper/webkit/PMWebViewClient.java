/*
 * A WebViewClient that serves requests through registered custom protocols and tells an optional
 * listener whether each navigation uses a custom or a standard scheme. Protocols are added with
 * addProtocol; URLs that none of them resolve fall back to the default WebView handling.
 */
package es.galdaro.webwrapper.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.galdaro.webwrapper.protocol.Protocol;
import es.galdaro.webwrapper.protocol.ProtocolCollection;

public class PMWebViewClient extends WebViewClient {

    /**
     * Consulted both to classify navigations and to answer resource requests.
     */
    ProtocolCollection protocolCollection = new ProtocolCollection();
    /**
     * Optional; when null, navigations are not reported.
     */
    PMWebViewClientListener mPMWebViewClientListener;

    public void addProtocol(final Protocol protocol){
        protocolCollection.addProtocol(protocol);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // A URL counts as custom when any registered protocol accepts its scheme.
        if (!protocolCollection.containsProtocol(url)){
            if (mPMWebViewClientListener!=null){
                mPMWebViewClientListener.onLoadStandardProtocol(url);
            }
        } else {
            if (mPMWebViewClientListener!=null){
                mPMWebViewClientListener.onLoadCustomProtocol(url);
            }
        }
        // Always false, so the WebView itself continues loading the URL in both cases; the
        // listener is only informed.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        final Uri uri = Uri.parse(url);
        WebResourceResponse result = protocolCollection.resolve(uri);
        // A null result means no protocol matched, so the request gets the default handling.
        return result != null ? result : super.shouldInterceptRequest(view, url);
    }

    public void setmPMWebViewClientListener(PMWebViewClientListener mPMWebViewClientListener) {
        this.mPMWebViewClientListener = mPMWebViewClientListener;
    }

    public interface PMWebViewClientListener{
        void onLoadCustomProtocol(String url);
        void onLoadStandardProtocol(String url);
    }
}
