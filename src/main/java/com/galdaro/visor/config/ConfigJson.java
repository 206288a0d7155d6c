/*
 * Loads YouTube-related settings as JSON from two sources and answers lookups from them. The first
 * source is a bundled asset, taken from the global payload when present and otherwise from the
 * default assets. The second is a config.json in the app's files directory that a background task
 * downloads. Each lookup prefers the downloaded copy and falls back to the bundled one. The
 * singleton reads config.json when it is built, right after starting the download, so it sees the
 * file left by an earlier run; a file written during this run is only read once the class is
 * loaded again.
 */
package com.galdaro.visor.config;

import android.content.Context;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJson {

    private static final String JSON_EXTENSION = "json";

    /**
     * Together with JSON_EXTENSION this names the bundled asset youtube.json.
     */
    private static final String YOUTUBE_KEY = "youtube";

    private static final String REGEX_KEY = "regex";
    /**
     * Keys looked up in webSettings first and in appSettings second.
     */
    private static final String REGEX_URL_KEY = "regexUrl";
    private static final String THUMBNAIL_KEY = "thumbnail";

    /**
     * Built at most once per class load; it is only set if construction succeeds.
     */
    private static ConfigJson mInstance;
    /**
     * Null until the first construction attempt starts the single background download.
     */
    private static ExecutorService mUpdater;

    /**
     * Parsed from the downloaded config.json; null when that file was absent or unreadable.
     */
    private JSONObject webSettings;
    private JSONObject appSettings;

    /**
     * A JSONException from parsing leaves mInstance null, so the next call tries again. That retry
     * does not start another download, because mUpdater is already set.
     */
    public static ConfigJson getInstance(Context context) throws JSONException {
        if (mInstance == null) {
            mInstance = newInstance(context);
        }

        return mInstance;
    }

    private static ConfigJson newInstance(Context context) throws JSONException {
        // The download runs on its own thread, so the file read below is whatever an earlier
        // download left.
        if (mUpdater == null) {
            updateConfigFromWeb(context);
        }

        String appJson = null;
        try {
            // The global-payload copy wins; any exception while reading leaves appJson null, and
            // only web settings are used.
            InputStream assetGlobalPayload = ResourcesManager.getInstance().getFileInAssetsFromGlobalpayload(YOUTUBE_KEY + "." + JSON_EXTENSION);
            if(assetGlobalPayload != null){
                appJson = IOUtils.convertStreamToString(assetGlobalPayload);
            }else{
                InputStream assetInputStream = ResourcesManager.getInstance().getFileInAssets(YOUTUBE_KEY + "." + JSON_EXTENSION);
                appJson = IOUtils.convertStreamToString(assetInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String webJson = null;
        // The same path the updater writes to.
        File configJson = new File(context.getFilesDir() + File.separator + "Config" + File.separator + "config.json");
        if (configJson.exists()) {
            try {
                InputStream is = new FileInputStream(configJson);
                webJson = IOUtils.convertStreamToString(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ConfigJson(webJson, appJson);
    }

    /**
     * Either argument may be null, leaving that settings object null; malformed text throws
     * JSONException out of getInstance.
     */
    private ConfigJson(String webJson, String appJson) throws JSONException {
        if (webJson != null) {
            webSettings = new JSONObject(webJson);
        }

        if (appJson != null) {
            appSettings = new JSONObject(appJson);
        }
    }

    public String getRegexForYouTube() {
        String regexUrl = getRegexForYouTube(webSettings, REGEX_URL_KEY);
        return regexUrl == null ? getRegexForYouTube(appSettings, REGEX_URL_KEY) : regexUrl;
    }

    /**
     * Returns null both when jsonObject is null (caught NullPointerException) and when the key is
     * missing (JSONException).
     */
    private String getRegexForYouTube(JSONObject jsonObject, String key) {
        String regex = null;
        try {
            regex = jsonObject.getString(key);
        } catch (JSONException ignore) {
        } catch (NullPointerException ignore) {
        }

        return regex;
    }

    public String getThumbnailForYouTube() {
        String thumbnailConfig = getRegexForYouTube(webSettings, THUMBNAIL_KEY);
        if (thumbnailConfig == null) {
            thumbnailConfig = getRegexForYouTube(appSettings, THUMBNAIL_KEY);
        }
        // getString renders a JSON null as the text "null", so that text, in any letter case, is
        // reported as no thumbnail.
        if ("null".equalsIgnoreCase(thumbnailConfig)) {
            thumbnailConfig = null;
        }
        return thumbnailConfig;
    }

    private static void updateConfigFromWeb(final Context context) {
        mUpdater = Executors.newSingleThreadExecutor();
        mUpdater.execute(new Runnable() {
            @Override
            public void run() {
                File configJson = new File(context.getFilesDir() + File.separator + "Config" + File.separator + "config.json");
                try {
                    // The address comes from the global-payload level of the app config; the
                    // literal URL below is used only when that lookup gives null.
                    String address = AppConfig.getInstance().getCommonStringByLevel("RSSConfigURL", ResourceResolver.Level.GLOBAL_PAYLOAD);
                    URL website = new URL(address != null ? address : "http://config.example:81/APPPREFS/RSS/config.json");
                    URLConnection connection = website.openConnection();
                    // Both connect and read are capped at 3000 ms; a timeout lands in the catch
                    // and leaves the existing file untouched.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    InputStream in = connection.getInputStream();
                    String jsonText;
                    try {
                        jsonText = org.apache.commons.io.IOUtils.toString(in);
                    } finally {
                        in.close();
                    }

                    // Parsing here only validates: invalid JSON throws before anything is written,
                    // so the previous config.json survives.
                    checkJson(jsonText);

                    // Writing to a temp file and then renaming it means a reader does not see a
                    // half-written config.json; writeStringToFile also creates the Config
                    // directory if needed.
                    File tmpJson = new File(configJson.getParentFile(), "config.json.tmp");
                    FileUtils.writeStringToFile(tmpJson, jsonText, "UTF-8");
                    tmpJson.renameTo(configJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void checkJson(String jsonText) throws JSONException {
                new JSONObject(jsonText);
            }
        });
    }

}
