// Stand-in for android.net.http.AndroidHttpClient, which is gone from Android's API 35: an
// org.apache.http HttpClient that hands every request on to httpclient 4.5's DefaultHttpClient,
// sending the given User-Agent. As the platform's class does, it pools its connections with a
// thread-safe manager (httpclient's default of two at a time to each host), so an answer left
// unread doesn't hold the only connection.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super(new PoolingClientConnectionManager());
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
