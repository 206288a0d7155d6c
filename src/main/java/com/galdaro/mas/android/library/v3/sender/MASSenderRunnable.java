/*
 * Posts one metric string as UTF-8 plain text to the service URL and reports the outcome through
 * IMASSenderRunnable. runInstance chooses between this network send and MASFakeSenderRunnable
 * based on fakeSend.
 */
package com.galdaro.mas.android.library.v3.sender;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MASSenderRunnable implements Runnable {
    private IMASSenderRunnable callback;
    private String url;
    private String event;

    public static Runnable runInstance(String url, boolean fakeSend, String event, IMASSenderRunnable callback) {
        if (fakeSend) return new MASFakeSenderRunnable(callback);
        else return new MASSenderRunnable(url, event, callback);
    }

    private MASSenderRunnable(String url, String event, IMASSenderRunnable callback) {
        this.url = url;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            StringEntity entity = new StringEntity(event, "UTF-8");
            entity.setContentType("text/plain");
            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", "text/plain; charset=UTF-8");
            request.setEntity(entity);
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);
                // Only status 200 counts as success; any other code, even another 2xx, reports
                // failure, and the sender thread then leaves the event queued.
                if (response.getStatusLine().getStatusCode() == 200) callback.onSendSucceded();
                else callback.onSendFailed();
            } finally {
                // Releases the client's connections whether execute returned or threw.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from building the request or from the network, ends in onSendFailed.
            callback.onSendFailed();
        }
    }

    /**
     * Callbacks run on whichever thread calls run().
     */
    public interface IMASSenderRunnable {
        void onSendSucceded();

        void onSendFailed();
    }
}
