package es.galdaro.webwrapper.protocol;

import android.net.Uri;
import android.webkit.WebResourceResponse;

/**
 * Serves WebView requests for the URL schemes it claims through canResolve.
 */
public interface Protocol {

    /**
     * 
     * @param scheme check if this protocol can resolve a specified scheme
     */
    boolean canResolve(String scheme);
    
    WebResourceResponse resolve(Uri uri);
}
