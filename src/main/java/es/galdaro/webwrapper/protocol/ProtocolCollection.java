/*
 * Holds registered protocol handlers in insertion order and matches them against a URL's scheme.
 */
package es.galdaro.webwrapper.protocol;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCollection {

    private final List<Protocol> protocols;

    public ProtocolCollection() {
        protocols = new ArrayList<Protocol>();
    }

    public void addProtocol(final Protocol protocol) {
        protocols.add(protocol);
    }

    /**
     * True as soon as any registered protocol accepts the scheme; false for an empty collection.
     */
    public boolean containsProtocol(final String url) {
        final Uri uri = Uri.parse(url);
        for (Protocol protocol : protocols) {
            if (protocol.canResolve(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop does not stop at the first match, so when several protocols accept a scheme, the
     * one added last supplies the response. Null means no protocol matched.
     */
    public WebResourceResponse resolve(final Uri uri) {
        WebResourceResponse result = null;
        for (Protocol protocol : protocols) {
            if (protocol.canResolve(uri.getScheme())) {
                result = protocol.resolve(uri);
            }
        }
        return result;
    }
}
