/*
 * Registers a newly issued Firebase instance ID token with the MAS push registry, once for each
 * configured API key, and stores the token_id the registry sends back. onTokenRefresh passes a
 * non-empty token to sendRegistrationToServer. That method calls makeCall for the RSS key, but
 * only when the config has sections and channels, and then for the ePaper key; a call is skipped
 * when its key is empty. makeCall POSTs to a URL built from the registry base, the token and the
 * key. On a 201 response, readTokenId saves token_id into the RSS or ePaper preference slot chosen
 * by the request code. All network work runs inline on the calling thread, and failures are only
 * logged.
 */
package com.galdaro.visor.services;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host webpush service.
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String LOG_TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    private static final String REQUEST_METHOD_POST = "POST";
    /**
     * Request codes are passed through makeCall so that readTokenId knows which preference slot
     * receives the returned token_id.
     */
    private static final int REQUEST_TOKEN_RSS = 1;
    private static final int REQUEST_TOKEN_EPAPER = 2;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "Refreshed token received");

        // A null or empty token cannot be registered, so no call is made.
        if (TextUtils.isEmpty(refreshedToken)) {
            return;
        }

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The two registrations are independent: the RSS one runs first when enabled, and a failure
     * there does not stop the ePaper one.
     */
    private void sendRegistrationToServer(String token) {
        // RSS Push notifications
        if (AppConfig.getInstance().hasSectionsAndChannels()) {
            String masApiKeyRSS = AppConfig.getInstance().getMASApiKeyRSS();

            if (!TextUtils.isEmpty(masApiKeyRSS)) {
                Log.d(LOG_TAG, "Realizamos la llamada al MAS para registrar el RSS.");
                makeCall(token, masApiKeyRSS, REQUEST_TOKEN_RSS);
            }
        }

        String masApiKeyEPaper = AppConfig.getInstance().getMASApiKeyEPaper();

        if (!TextUtils.isEmpty(masApiKeyEPaper)) {
            Log.d(LOG_TAG, "Realizamos la llamada al MAS para registrar el ePaper.");
            makeCall(token, masApiKeyEPaper, REQUEST_TOKEN_EPAPER);
        }
    }

    private void makeCall(String token, String masApiKey, int requestCode) {
        // POST https://{host}/WebPushNotification/instance/{instance-id-token}/androidapp/{api-key}

        // The config may point the registry elsewhere, as it does the MAS client (VisorApp.updateMasClient).
        String registry = AppConfig.getInstance().getCommonStringByLevel("MASPushRegistryURL", ResourceResolver.Level.GLOBAL_PAYLOAD);
        StringBuilder sb = new StringBuilder();
        sb.append(registry != null ? registry : "https://push-registry.example/");
        sb.append("WebPushNotification/instance/");
        sb.append(token);
        sb.append("/androidapp/");
        sb.append(masApiKey);

        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(sb.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(REQUEST_METHOD_POST);

            // The POST has no body; getResponseCode sends the request and blocks until the status
            // line arrives.
            int responseCode = urlConnection.getResponseCode();

            // Only 201 Created counts as success, so any other status, 200 included, is logged and
            // nothing is stored.
            if (responseCode != HttpURLConnection.HTTP_CREATED) {
                Log.e(LOG_TAG, "Error registrando el token del MAS. Response code: " + responseCode);
                return;
            }

            if (urlConnection.getInputStream() == null) {
                return;
            }

            readTokenId(urlConnection.getInputStream(), requestCode);

        } catch (IOException e) {
            // A network or read failure ends the attempt here, with no token stored and no retry.
            e.printStackTrace();
        } finally {
            // This runs on every path, including the early returns, so the connection is released
            // each time.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Lines are joined with no separator, which suits a single JSON object; the reader is closed
     * even if reading fails.
     */
    private void readTokenId(InputStream inputStream, int requestCode) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } finally {
            rd.close();
        }

        if (TextUtils.isEmpty(response.toString())) {
            return;
        }

        JSONObject json = null;

        try {
            json = new JSONObject(response.toString());
            // getString throws JSONException when token_id is absent, which is caught below; for
            // {"token_id":"x1"} with the RSS code, x1 is saved through setRssMASTokenId.
            String tokenId = json.getString("token_id");

            if (!TextUtils.isEmpty(tokenId)) {
                // Any request code other than the two constants stores nothing.
                switch (requestCode) {
                    case REQUEST_TOKEN_RSS:
                        SharedPreferencesWrapper.setRssMASTokenId(tokenId);
                        Log.d(LOG_TAG, "Guardado el token RSS que devuelve el MAS");
                        break;

                    case REQUEST_TOKEN_EPAPER:
                        SharedPreferencesWrapper.setEPaperMASTokenId(tokenId);
                        Log.d(LOG_TAG, "Guardado el token ePaper que devuelve el MAS");
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
