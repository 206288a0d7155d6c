/*
 * Performs the HTTP GET requests for the survey list and for one notification survey, parses the
 * JSON bodies into models, and caches the notification body in notifications.json. Both calls
 * share one client created in the constructor with 5-second connect and read timeouts. Each
 * returns null on a non-2xx status or on any IO, parse or JSON error.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationGroupsModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysListModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysModel;

import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

class NotificationCalls {

    private static final String LOG_TAG = "Calls";
    /**
     * Five seconds in milliseconds, used for both the connect and the socket read timeout.
     */
    private static final int TIMEOUT = 5 * 1000;

    private HttpClient httpClient;

    public NotificationCalls() {
        this.httpClient = createHttpClient();
    }

    /**
     * Calls the survey url and parses the response
     */
    public SurveysListModel surveysCall(String url) {

        try {
            HttpResponse response = makeGetCall(httpClient, url);
            if (isOKResponse(response.getStatusLine())) {
                String jsonString = Utils.getResponseBody(response.getEntity().getContent());

                return new SurveysListModel(jsonString);
            } else {
                Log.i(LOG_TAG, "Survey request Http code response: " + response.getStatusLine().getStatusCode());
                // Consuming the body of a rejected response releases the connection so the shared
                // client can reuse it.
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
            }
        } catch (IOException e) {
            if (e.getMessage() != null)
                e.printStackTrace();
        } catch (ParseException e) {
            if (e.getMessage() != null)
                e.printStackTrace();
        } catch (JSONException e) {
            if (e.getMessage() != null)
                e.printStackTrace();

        }
        return null;
    }

    /**
     * Downloads the notification survey, parses it and, only when it parses, saves it to disk.
     * @param url Base survey URL
     * @param path Notification directory
     * @param notificationPref Notification survey
     * @return    returns the parsed file.
     */
    public NotificationGroupsModel notificationsCall(String url, String path, SurveysModel notificationPref) {
        try {
            // Example: a base ending in "/Android/42" and survey "7" give a URL ending in
            // "/Android/42/7".
            String completeUrl = url + "/" + notificationPref.getSurvey();
            HttpResponse response = makeGetCall(httpClient, completeUrl);
            if (isOKResponse(response.getStatusLine())) {
                String notificationAsString = Utils.getResponseBody(response.getEntity().getContent());
                // Parsing before saving means a body that fails to parse throws JSONException and
                // never overwrites the previously cached file.
                NotificationGroupsModel model = new NotificationGroupsModel(notificationAsString);
                saveToDisk(notificationAsString, path);
                return model;
            } else {
                Log.i(LOG_TAG, "Notification request Http code response: " + response.getStatusLine().getStatusCode());
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the notification state to false
     */
    public void checkIfNotificationEnable(Context context) {
        // Storing false also deletes the cached notifications file and the stored last-modified
        // time.
        NotificationPreferencesWrapper.setHasNotificationPush(context, false);

    }

    private boolean isOKResponse(StatusLine statusLine) {
        // Accepts status codes 200 through 299.
        return statusLine.getStatusCode() > 199 &&
                statusLine.getStatusCode() < 300;
    }

    private void saveToDisk(String jsonAsString, String path) throws IOException {
        // FileWriter replaces any earlier notifications.json, and the finally block closes it even
        // if writing fails.
        FileWriter file = new FileWriter(path +"/"+ Constant.MAS_NOTIFICATION_FILE);
        try {
            file.write(jsonAsString);
        } finally {
            file.close();
        }
    }

    private HttpClient createHttpClient() {
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("");
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
        return httpclient;
    }

    /**
     * Runs on the calling thread and blocks until a response arrives or a timeout expires.
     */
    private HttpResponse makeGetCall(HttpClient httpClient, String url) throws IOException {
        HttpRequestBase request = new HttpGet(url);
        return httpClient.execute(request);
    }
}
