/*
 * Loads kiosk, publication and issue data from remote XML, keeps navigation state in a current
 * FlowContext, and starts issue downloads. init runs on its own thread: it copies web assets after
 * a version change, conditionally refreshes the global payload, releases a semaphore that
 * waitForGlobalPayLoadEndDownload blocks on, then parses the kiosk list. Listing a TPU's
 * publications parses each publication's dummies and fetches the TPU payload zip;
 * getIssueItemsForDummy reloads that list, then parses the issue XML and hands ProgressiveDownload
 * a provider that builds file descriptors and download rows. mCurrentContext stays null until
 * init, restoreFlowContext or createContextFrom sets it, and createContextFrom/popContext save and
 * restore it through a stack.
 */
package com.galdaro.visor.flowmanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galdaro.BuildConfig;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.addonsmanager.AddonsManager;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.FileDescriptor;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.IResourcesManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UrlHelper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.objects.Publications;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.parser.InvalidateXMLException;
import com.galdaro.visor.xml.parser.dummies.PublicationDummiesParserSax2;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;
import com.galdaro.visor.xml.parser.publication.PublicationParserSax2;
import com.galdaro.visor.xml.parser.publicationtype.PublicationTypesParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Nearly every public operation reads or writes the single FlowContext returned by
 * getCurrentContext(). The long-running operations start a new Thread on each call and report back
 * through AdapterFlowManagerCallback instead of returning a value.
 */
public class FlowManager implements IFlowManager {

    private static final String LOG_TAG = "FlowManager";
    /**
     * Bundle keys used by saveFlowContext and restoreFlowContext. The BK key is written only when
     * exactly one context sits on the stack, and in that case it holds the current context.
     */
    private final String FLOWCONTEXT_BUNDLEI_ID = "FlowContextBundle";
    private final String FLOWCONTEXT_BK_BUNDLE_ID = "FlowContextBkBundle";
    /**
     * Set by init, getNextPublicationsForLastTPU and getIssueItemsForDummy. init's worker reads
     * this field rather than its own parameter, so a later call that replaces it changes which
     * callback receives init's remaining notifications.
     */
    private IFlowManagerCallback managerCallback;
    /**
     * Replaced by init's worker, by restoreFlowContext when it is still null, and by
     * createContextFrom and popContext.
     */
    private FlowContext mCurrentContext;
    /**
     * Holds the contexts that createContextFrom pushed, so that popContext can return to them.
     * init replaces it with an empty stack.
     */
    private Stack<FlowContext> mContextStack;
    /**
     * Becomes true once the global payload step ends. It lets waitForGlobalPayLoadEndDownload
     * return at once and keeps a second release from happening.
     */
    private boolean mGlobalPayLoadEndDownload;
    /**
     * Created with zero permits, so acquire blocks until updateGlobalPayLoadDownload releases the
     * single permit.
     */
    private java.util.concurrent.Semaphore mWaitForGlobalPayLoadEndDownload;
    /**
     * java.util.Observable only notifies observers while its changed flag is set, and
     * notifyObservers clears the flag. Calling setChanged first makes every notifyObservers call
     * reach the observers. Addon observers receive the int pairs sent by onAddonsCompleted.
     */
    private Observable mAddonsObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        };
    };
    /**
     * Uses the same setChanged pattern as the addons observable. It is notified with the
     * internalId of each download that deleteDummys removes.
     */
    private Observable mBookstoreObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        };
    };
    /**
     * Tracks addon parsing by position, edc, publication and dummy. moveTo, reset and the download
     * methods operate on it.
     */
    private AddonsManager mAddonsManager;
    /**
     * Cached validators for the global payload: the ETag, the Last-Modified time in milliseconds
     * and the host. getLastModifiedData loads them from shared preferences, and checkIfUpdated
     * uses them.
     */
    private String mETag;
    private long mLastModified;
    private String mHost;

    /**
     * Only the addons manager and the global payload wait state are prepared here. The context
     * stays null until init or a restore runs.
     */
    public FlowManager() {
        mAddonsManager = new AddonsManager();
        initGlobalPayLoadEndDownload();
    }

    @Override
    public boolean isMultiKiosk() {
        // Counts the parsed publication types. For example, two kiosks give true and one gives
        // false.
        return getCurrentContext().getPublicationTypesSize() > 1;
    }

    @Override
    public List<Publication> getPublicationsForLastTPU() {
        return getCurrentContext().getPublicationsOrdered();
    }

    /**
     * Sends the error to the callback when one is given. Otherwise the stack trace is printed, so
     * the error is never silently dropped.
     */
    private void onCallbackError(Throwable t, final IFlowManagerCallback callback) {
        if (callback != null) {
            callback.onError(t);
        } else {
            t.printStackTrace();
        }
    }

    @Override
    public void getPublicationsForTPU(final String idTPU, final AdapterFlowManagerCallback callback) {

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        // The TPU id is stored first, because every later step reads the current
                        // TPU from the context.
                        getCurrentContext().setIdTpu(idTPU);
                        ResourcesManager resourceManager = ResourcesManager.getInstance();
                        InputStream in = null;
                        /**
                         * 
                         * We add Addons of Kiosco
                         * 
                         */
                        if (getCurrentContext().getCurrentTPU() != null) {
                            // TPU-level addons are parsed at position 0 before any publication is
                            // fetched.
                            mAddonsManager.parseAddonsOfPublicationType(
                                    idTPU,
                                    getCurrentContext().getCurrentTPU().getAddonslist(),
                                    getCurrentContext().getUrlBase(), 0);
                        }
                        // Nothing below runs without a current TPU and its pubs path. In that case
                        // the callback receives neither onSuccess nor onError.
                        if (getCurrentContext().getCurrentTPU() != null && getCurrentContext().getCurrentTPU().getPubs() != null) {
                            try {
                                in = resourceManager
                                        .getResourceFromURL(getCurrentContext().getUrlBase() + getCurrentContext().getCurrentTPU().getPubs());

                                // Only the first Publications element of the parse result is used.
                                // Its next value is stored for getNextPublicationsForLastTPU and
                                // hasNext.
                                Publications first = new PublicationParserSax2(in).parse().get(0);
                                getCurrentContext().setNextPublications(first.getNext());

                                // Each publication's dummies path is fetched and replaced with the
                                // parsed dummy list before the publication is added. A failure
                                // skips only that publication. A parse failure also calls onError,
                                // so the callback can get onError for one publication and still
                                // get onSuccess at the end.
                                for (Publication pubItem : first.getPublications()) {
                                    InputStream inPub = null;

                                    try {

                                        inPub = resourceManager
                                                .getResourceFromURL(getCurrentContext().getUrlBase()
                                                        + pubItem.getDummies());

                                        pubItem.setDummies(new PublicationDummiesParserSax2(
                                                inPub)
                                                .parse());
                                        getCurrentContext().addPublication(pubItem);
                                        IOUtils.silentClose(inPub);

                                    } catch (HttpResponseException e) {
                                        e.printStackTrace();
                                        String log = "idTPU ["
                                                + idTPU
                                                + "] HttpResponseException ("
                                                + e.getStatusCode()
                                                + ")[" + e.getMessage()
                                                + "]";
                                        Log.e(LOG_TAG, log);
                                    } catch (SAXParseException e) {
                                        String log = "idTPU ["
                                                + idTPU
                                                + "] SAXParseException ["
                                                + e.getMessage() + "]";
                                        Log.e(LOG_TAG, log);
                                        onCallbackError(e, callback);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // This closes the stream on every path, including the
                                        // failure paths that skip the silentClose inside the try.
                                        IOUtils.silentClose(inPub);
                                    }
                                }

                                // The old TPU payload is deleted before the new one is downloaded.
                                // A failed download therefore leaves no TPU payload at that path.
                                resourceManager.deleteTPUpayload(getCurrentContext().getTpupayloadPath());
                                // Intentamos descargar el tpupayload ampliado; si falla solo se registra
                                try {
                                    String urlTpuPayload = getCurrentContext().getUrlBase()
                                            + "tpupayload_plus_android.zip";
                                    resourceManager.downloadFromURLAndUnzip(urlTpuPayload,
                                            "recursos/" + getCurrentContext().getTpupayloadPath(),
                                            true);
                                } catch (Throwable t) {
                                    Log.i(LOG_TAG,
                                            getCurrentContext().getUrlBase()
                                                    + "tpupayload_plus_android.zip", t);
                                }


                                // Makes the first ordered publication current, when at least one
                                // publication has been added.
                                if (!getCurrentContext().getPublicationsOrdered().isEmpty()) {
                                    // The first publication in ordered position becomes the
                                    // selected one, so later calls that read the current
                                    // publication have a value.
                                    getCurrentContext().setIdPub(
                                            getCurrentContext().getPublicationsOrdered().get(0).getId());
                                }

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } catch (IOException e) {
                                onCallbackError(e, callback);
                            } catch (SAXException e) {
                                onCallbackError(e, callback);
                            } catch (InvalidateXMLException e) {
                                onCallbackError(e, callback);
                            } finally {
                                IOUtils.silentClose(in);
                            }
                        }
                    }
                }).start();
    }

    @Override
    /**
     * Metodo encargado de obtener de la siguiente pagina
     * Publications ( servicio paginado de revistas )
     * cuando el usuario haya hecho una peticion a
     * getPublicationsOrdered y el api haya indicado que
     * existe mas informacion en el atributo llamado ( next )
     * 
     */
    public void getNextPublicationsForLastTPU(final AdapterFlowManagerCallback callback) {
        // Only the shared field is updated here; this method itself reports through its callback
        // parameter.
        this.managerCallback = callback;

        new Thread(
                new Runnable() {

                    @SuppressLint("UseSparseArrays")
                    @Override
                    public void run() {
                        ResourcesManager resourceManager = ResourcesManager.getInstance();
                        InputStream in = null;

                        try {
                            in = resourceManager
                                    .getResourceFromURL(getCurrentContext().getUrlBase()
                                            + getCurrentContext().getNextPublications());

                            Publications first = new PublicationParserSax2(in).parse().get(0);

                            // Replacing next on each call lets repeated calls walk forward one
                            // page at a time until hasNext returns false.
                            getCurrentContext().setNextPublications(first.getNext());

                            // The page is collected into a map keyed by publication id, so a
                            // duplicated id keeps the last entry. All entries reach the context in
                            // the single addAllPublication call.
                            Map<String, Publication> publications = new HashMap<String, Publication>();

                            // Handles each publication as getPublicationsForTPU does: a failure
                            // skips that publication, and a parse error also calls onError.
                            for (Publication pubItem : first.getPublications()) {
                                InputStream inPub = null;

                                try {

                                    inPub = resourceManager
                                            .getResourceFromURL(getCurrentContext().getUrlBase()
                                                    + pubItem.getDummies());

                                    pubItem.setDummies(new PublicationDummiesParserSax2(
                                            inPub)
                                            .parse());

                                    publications.put(pubItem.getId(), pubItem);

                                    IOUtils.silentClose(inPub);

                                } catch (HttpResponseException e) {
                                    String log = "idTPU ["
                                            + getCurrentContext().getIdTpu()
                                            + "] HttpResponseException ("
                                            + e.getStatusCode()
                                            + ")[" + e.getMessage()
                                            + "]";
                                    Log.e(LOG_TAG, log);
                                } catch (SAXParseException e) {
                                    String log = "idTPU ["
                                            + getCurrentContext().getIdTpu()
                                            + "] SAXParseException ["
                                            + e.getMessage() + "]";
                                    Log.e(LOG_TAG, log);
                                    onCallbackError(e, callback);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            getCurrentContext().addAllPublication(publications);

                            // Addons for the current TPU are parsed again at position 0 after the
                            // new page has been merged.
                            mAddonsManager
                                    .parseAddonsOfPublicationType(
                                            getCurrentContext().getCurrentTPU().getId(),
                                            getCurrentContext().getCurrentTPU().getAddonslist(),
                                            getCurrentContext().getUrlBase(), 0);

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (IOException e) {
                            onCallbackError(e, callback);
                        } catch (SAXException e) {
                            onCallbackError(e, callback);
                        } catch (InvalidateXMLException e) {
                            onCallbackError(e, callback);
                        } finally {
                            IOUtils.silentClose(in);
                        }
                    }
                }).start();
    }

    @Override
    public List<PublicationType> getPublicationTypes() {

        // An empty list stands in for "not parsed yet", so callers can iterate without a null
        // check.
        if (getCurrentContext().getPublicationTypes() == null) {
            return new LinkedList<PublicationType>();
        }

        return getCurrentContext().getPublicationTypes();
    }

    public String getUrlTPU() {
        return getCurrentContext().getUrlBase();
    }

    /**
     * Completion is reported only through managerCallback: onGlobalPayloadDownloaded after the
     * payload step, then onSuccess or onError after the kiosk step.
     */
    @Override
    public void init(AdapterFlowManagerCallback callback) {

        this.managerCallback = callback;

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        // Each call starts from a fresh stack and context, which discards any
                        // contexts pushed earlier.
                        mContextStack = new Stack<FlowContext>();
                        mCurrentContext = new FlowContext();
                        IResourcesManager resourcesManager = ResourcesManager
                                .getInstance();
                        // Issue and TPU configuration are cleared so that values from a previous
                        // session do not survive the reload.
                        AppConfig.getInstance().clearIssueConfig();
                        AppConfig.getInstance().clearTPUConfig();
                        Context context = VisorApp.getInstance()
                                .getApplicationContext();

                        // Get last version code
                        int lastVersionCodeApp = SharedPreferencesWrapper.getLastVersionCodeApp();

                        // Copy of assets files to data folder when version code installed has changed OR never installed
                        if (BuildConfig.VERSION_CODE > lastVersionCodeApp) {
                            // Runs only when the build's version code is greater than the stored
                            // one. For example, a stored 41 and a build of 42 copy all four asset
                            // folders; equal codes skip the copy.
                            IOUtils.copyAssets("webapp/css", context);
                            IOUtils.copyAssets("webapp/images", context);
                            IOUtils.copyAssets("webapp/js", context);
                            IOUtils.copyAssets("webapp/templates", context);
                        }

                        // Globalpayload
                        String payloadBase = VisorApp.getInstance().config.getPayloadBase();
                        // Offline, the download is skipped entirely, but the payload already on
                        // disk is still loaded and the kiosk list is still requested.
                        if (NetworkUtils.isConnected()) {

                            String globalpayloadUrl = AppConfig.getInstance().getGlobalPayloadPath();

                            // A payloadBase of "/" (compared without case) turns off both the
                            // global payload download and the kiosk list parsing below.
                            if (globalpayloadUrl != null && !payloadBase.equalsIgnoreCase("/")) {

                                // Deletion comes before the download, so a failed download leaves
                                // no globalpayload. A failure is logged and the stored host is
                                // cleared, so the next start downloads again; init continues as if
                                // it had succeeded.
                                if (globalpayloadUpdated(globalpayloadUrl) || BuildConfig.VERSION_CODE > lastVersionCodeApp) {
                                    // Delete, then download and unzip into the recursos folder.
                                    resourcesManager.deleteGlobalpayload();
                                    try {
                                        resourcesManager.downloadFromURLAndUnzip(globalpayloadUrl, "recursos", true);
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, "Globalpayload no encontrado: " + globalpayloadUrl);
                                        e.printStackTrace();
                                        // Storing an empty host makes the next
                                        // globalpayloadUpdated call see a different host and
                                        // download again.
                                        setLastModifiedData("", "", 0);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        setLastModifiedData("", "", 0);
                                    }
                                }
                            } else {
                                if (!payloadBase.equalsIgnoreCase("/")) {
                                    // This returns before the semaphore is released or
                                    // onGlobalPayloadDownloaded is sent. Threads in
                                    // waitForGlobalPayLoadEndDownload therefore stay blocked after
                                    // this error.
                                    managerCallback.onError(new RuntimeException("No hay quiosco para descargar globalpayload"));
                                    return;
                                }
                            }
                        }

                        // Update lastVersionCode
                        SharedPreferencesWrapper.saveLastVersionCodeApp(BuildConfig.VERSION_CODE);

                        // The payload level is loaded before the semaphore is released, so any
                        // thread woken by updateGlobalPayLoadDownload finds the resources in
                        // place.
                        VisorApp.getInstance().config
                                .loadPayloadInLevel(ResourceResolver.Level.GLOBAL_PAYLOAD);

                        updateGlobalPayLoadDownload();

                        managerCallback.onGlobalPayloadDownloaded();

                        File fileQuioscos = null;
                        if (!payloadBase.equalsIgnoreCase("/")) {
                            try {
                                // The kiosk list is downloaded to a local file named quioscos.xml
                                // and parsed from that file into the context's publication types.
                                fileQuioscos = resourcesManager.getResourceFromURL(AppConfig
                                        .getInstance().getQuioscoUrl(), "",
                                        "quioscos.xml");
                                PublicationTypesParserSax2 typesParserSax2 = new PublicationTypesParserSax2(
                                        fileQuioscos.getAbsolutePath());
                                getCurrentContext().setPublicationTypes(typesParserSax2.parse());
                            } catch (IOException | InvalidateXMLException e) {
                                if (managerCallback != null) {
                                    managerCallback.onError(e);
                                }
                                return;
                            } catch (Throwable e) {
                                if (managerCallback != null) {
                                    managerCallback.onError(e);
                                }
                                return;
                            }
                        }
                        if (managerCallback != null) {
                            managerCallback.onSuccess();
                        }
                    }
                })
                .start();
    }

    private boolean globalpayloadUpdated(String globalpayloadUrl) {

        // Loads the stored host and validators into the fields. If the stored JSON cannot be
        // parsed, the fields keep their earlier values; before any successful load the host is
        // still null.
        getLastModifiedData();

        try {
            // Escapamos los caracteres no válidos del globalpayloadUrl
            String escapedUrl = UrlHelper.stringByAddingPercentEscapesUsingEncoding(globalpayloadUrl);
            // The URL is percent-escaped before parsing, so characters that are not allowed in a
            // URL do not make new URL fail.
            final URL url = new URL(escapedUrl);

            // A host that differs from the stored one, including a null stored host, counts as
            // updated. The new host is stored with an empty ETag and the current time, so the next
            // start sends a conditional request against that time.
            if (!url.getHost().equals(mHost)) {
                setLastModifiedData(url.getHost(), "", System.currentTimeMillis());
                return true;
            } else {
                return checkIfUpdated(url);
            }
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends a conditional HEAD request. A 200 response means the resource changed: the new host,
     * ETag and Last-Modified are stored and the method returns true. A 304 or any other code
     * returns false, as does an IOException, so a network error never forces a download.
     */
    private boolean checkIfUpdated(URL url) {

        try {
            HTTPResourceLoader.initializeSSLContext(VisorApp.getInstance().getApplicationContext());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("HEAD");
            // The connection attempt times out after 10000 ms (10 s). No read timeout is set here.
            urlConnection.setConnectTimeout(10000);

            // If-None-Match is sent only when an ETag was stored; the empty ETag saved after a
            // host change is skipped.
            if (mETag != null && !mETag.isEmpty()) {
                urlConnection.addRequestProperty("If-None-Match", mETag);
            }

            // HttpURLConnection sends If-Modified-Since only for a non-zero value, so a stored 0
            // sends no date condition.
            urlConnection.setIfModifiedSince(mLastModified);

            boolean responseReceived = false;

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                urlConnection.getResponseMessage();
            } else {
                responseReceived = true;
                // getLastModified returns 0 when the response has no Last-Modified header, and
                // that 0 is stored as it is.
                setLastModifiedData(url.getHost(), urlConnection.getHeaderField("ETag"),
                        urlConnection.getLastModified());
            }

            urlConnection.disconnect();

            return responseReceived;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void getLastModifiedData() {

        // The JSON string is the one written by setLastModifiedData, with the keys host, ETag and
        // lastModified.
        String globalpayloadLastModifiedJson = SharedPreferencesWrapper.getGlobalpayloadLastModifiedJson();

        try {
            JSONObject json = new JSONObject(globalpayloadLastModifiedJson);

            // getString and getLong throw when a key is missing. The remaining fields are then not
            // read and keep their previous values.
            mHost = json.getString("host");
            mETag = json.getString("ETag");
            mLastModified = json.getLong("lastModified");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save globalpayload last modified data to shared preferences
     * <p/>
     * The ETag is sent with the "If-None-Match" request header field and the timestamp
     * with the "If-Modified-Since" request header field.
     *
     * @param host         Host of globalpayload
     * @param eTag         Value of HTTP Header "ETag"
     * @param lastModified Timestamp of modification
     */
    private void setLastModifiedData(String host, String eTag, long lastModified) {

        // init passes ("", "", 0) after a failed download. That clears the validators and makes
        // the stored host differ from any real host.
        JSONObject json = new JSONObject();

        try {
            json.put("host", host);
            json.put("ETag", eTag);
            json.put("lastModified", lastModified);

            SharedPreferencesWrapper.setGlobalPayloadLastModified(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getIssueItemsForDummy(String idKey, boolean isAddon, boolean isUpdating, AdapterFlowManagerCallback callback) {
        // The idKey is split into its publication, dummy and TPU parts, and only the TPU part
        // drives the reload below.
        this.managerCallback = callback;
        String idPub = IDUtils.getIdPub(idKey);
        final String idDummy = IDUtils.getIdDummy(idKey);
        IDUtils.getIdSys(idKey);
        String idTPU = IDUtils.getIdTPU(idKey);

        // Publications of the TPU from idKey are reloaded first. If that fails, a stack trace
        // is printed and the error is passed to this method's callback.
        getPublicationsForTPU(idTPU, new AdapterFlowManagerCallback() {

            @Override
            public void onSuccess() {
                // onSuccess runs on getPublicationsForTPU's worker thread. The issue work starts
                // yet another thread.
                new Thread(
                        new Runnable() {

                            @Override
                            public void run() {

                                FlowContext current = getCurrentContext();
                                // The publication id is set before the current publication and
                                // PubCtx are read, so both belong to the id from idKey. The dummy
                                // id is set afterwards.
                                current.setIdPub(idPub);
                                Publication publication = current.getCurrentPublication();
                                PubCtx pubCtx = current.getPubCtx();
                                current.setIdDummy(idDummy);

                                ResourcesManager resourceManger = ResourcesManager.getInstance();

                                // Borramos el issuepayload anterior persistido en ResourcesManager
                                resourceManger.deleteIssuepayload(current.getIssuepayloadPath());

                                String urlIssuePayload = null;
                                try {
                                    // The zip is looked up next to the publication's dummies file:
                                    // the URL base, plus the folder part of getDummies(), plus the
                                    // fixed zip name.
                                    urlIssuePayload = current.getUrlBase()
                                            + IOUtils.getParentFolderOfPath(publication
                                            .getDummies())
                                            + "/issuepayload_plus_android.zip";

                                    resourceManger.downloadFromURLAndUnzip(urlIssuePayload,
                                            "recursos/"
                                                    + current.getIssuepayloadPath(), true);

                                } catch (HttpResponseException e) {
                                    Log.e(LOG_TAG, "HttpResponseException url ["
                                            + urlIssuePayload
                                            + "] code ["
                                            + e.getStatusCode()
                                            + "] "
                                            + e.getMessage());
                                } catch (Throwable e) {
                                    Log.e(LOG_TAG, "Error al descargar " + urlIssuePayload, e);
                                }

                                String publicationName = "";

                                // A fresh download takes its name from the app context's current
                                // TPU. An update, or an empty TPU name, falls back to the
                                // publicationname column of the stored download row for idKey.
                                if (!isUpdating) {
                                    publicationName = VisorApp.getContext().getCurrentTPU().getName();
                                }

                                if (publicationName.equals("")) {
                                    Cursor cursor = DBWrapper.getDownloadedPubs(idKey);
                                    cursor.moveToFirst();
                                    // moveToFirst runs before the count check, and the name is
                                    // read only when at least one row exists. With no row the name
                                    // stays empty.
                                    if (cursor.getCount() > 0) {
                                        publicationName = cursor.getString(
                                                cursor.getColumnIndex("publicationname"));
                                    }
                                    cursor.close();
                                }

                                final String publicationNameFinal = publicationName;


                                DummyType dummyTypeSelected = null;
                                // Addon lookup: the context's addon wrappers are searched first.
                                // break leaves only the inner loop, so a match in a later wrapper
                                // replaces an earlier one. The publication's own dummies are the
                                // fallback. The result can stay null.
                                if (isAddon) {
                                    List<DummyTypeListWrapper> listAddons = current.getAddons();
                                    for (DummyTypeListWrapper dummyTypeListWrapper : listAddons) {
                                        for (DummyType dummyTypeAux : dummyTypeListWrapper.getDummyTypes()) {
                                            if (dummyTypeAux.getId().equals(idDummy)) {
                                                dummyTypeSelected = dummyTypeAux;
                                                break;
                                            }
                                        }
                                    }
                                    if (dummyTypeSelected == null) {
                                        dummyTypeSelected = publication.getDummyById(idDummy);
                                    }
                                } else {
                                    // A regular dummy is looked up with getDummyType first and
                                    // with getDummyById as the fallback, the reverse of the addon
                                    // search, which ends with getDummyById.
                                    dummyTypeSelected = publication.getDummyType(idDummy);
                                    if (dummyTypeSelected == null) {
                                        dummyTypeSelected = publication.getDummyById(idDummy);
                                    }
                                }
                                final DummyType finalDummyType = dummyTypeSelected;

                                // The provider callbacks run later, on ProgressiveDownload's
                                // schedule. These locals fix the paths, URL base and dummy at this
                                // moment, so later context changes do not alter them.
                                final String pathItem = current.getIssueXmlPath();
                                final String tpuPayloadPath = getCurrentContext().getTpupayloadPath();
                                final String relativePath = getCurrentContext().getPathForCurrentState();
                                final String urlBase = getCurrentContext().getUrlBase();

                                final String absoluteIssueUrl;
                                String quioscosPath = "quioscos/";

                                // This key identifies the download in ProgressiveDownload and in
                                // the download and descriptor tables.
                                final String callId = current.getUniqueKeyOfCurrentDummy();
                                final String basePath = quioscosPath + relativePath;

                                String urlPathItem = null; // ruta base para descargar los ficheros
                                try {
                                    // If the issue XML URL cannot be encoded, the callback gets
                                    // the error and no download starts.
                                    absoluteIssueUrl = getCurrentContext().getUrlIssueXml();
                                } catch (UnsupportedEncodingException e) {
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                    return;
                                }

                                IssueItems issueItems = null;
                                try {
                                    // The issue XML is fetched into the quioscos folder under the
                                    // current state's path and parsed. The stream is closed even
                                    // when parsing throws.
                                    File itemFile = resourceManger.getResourceFromURL(
                                            absoluteIssueUrl,
                                            "quioscos/" + relativePath);
                                    InputStream in = new FileInputStream(itemFile);
                                    IssueItems first;
                                    try {
                                        first = new IssueParserSax2(in)
                                                .parse().get(0);
                                    } finally {
                                        IOUtils.silentClose(in);
                                    }
                                    issueItems = first;
                                    // The folder of the issue XML URL becomes the base URL for
                                    // every item and resource zip.
                                    urlPathItem = IOUtils
                                            .getParentFolderOfPath(absoluteIssueUrl);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }

                                if (issueItems != null) {

                                    // Forzamos a borrar todos los ficheros cuando el número de descriptores
                                    // guardados no coincide con el del issue
                                    Cursor cursor = DBWrapper.getPubDescriptors(callId, true);
                                    // Stored descriptor rows are compared with the items plus
                                    // resources in the issue XML. For example, 10 items and 2
                                    // resources give 12: 12 stored rows keep everything, 9 force
                                    // deleteAll, and 0 means a first download, not a mismatch.
                                    int countDescriptorsFromDb = cursor.getCount();
                                    cursor.close();

                                    int itemListSize = issueItems.getItems().size();
                                    int rsrcTypeListSize = issueItems.getListRsrc().size();
                                    int countXmlIssuePayload = (itemListSize + rsrcTypeListSize);
                                    final boolean deleteAll = countDescriptorsFromDb != 0 && countDescriptorsFromDb != countXmlIssuePayload;

                                    final IssueItems contentIssuePayload = issueItems;
                                    final String urlPathItemFinal = urlPathItem;
                                    // ProgressiveDownload calls back into this provider to get the
                                    // descriptors to fetch, to save the download row and to fetch
                                    // the cover.
                                    ProgressiveDownload.getInstance().start(callId, basePath, new ProgressiveDownload.ProviderFilesDescriptor() {
                                        @Override
                                        public void newFilesDescriptor(ProgressiveDownload.FilesDescriptorStatus status) throws Throwable {
                                            try {
                                                // The descriptors are appended to the list that
                                                // ProgressiveDownload supplies. A fresh download
                                                // lists every file, clearing the old rows first on a
                                                // mismatch; an update lists only the flagged files
                                                // unless everything is being rebuilt.
                                                List<FileDescriptor> listFileDescriptor = status.getListFileDescriptor();

                                                if (!isUpdating) {
                                                    if (deleteAll) {
                                                        DBWrapper.deleteDownloadEntryById(callId);
                                                        DBWrapper.deletePubDescriptorsById(callId);
                                                    }
                                                    generateNewFileDescriptors(contentIssuePayload, listFileDescriptor, callId, urlPathItemFinal);
                                                } else {
                                                    if (deleteAll) {
                                                        DBWrapper.deleteDownloadEntryById(callId);
                                                        DBWrapper.deletePubDescriptorsById(callId);

                                                        // Si debe borrar todo, generamos entradas de descarga para todos los ficheros
                                                        generateNewFileDescriptors(contentIssuePayload, listFileDescriptor, callId, urlPathItemFinal);
                                                    } else {
                                                        String selectionDownloadId = "downloadId=?";

                                                        String selectionFileTypeOthers = "fileType='" + ProgressiveDownload.FileTypeEnum.OTHERS + "'";

                                                        String selectionFileTypeItem = "fileType='" + ProgressiveDownload.FileTypeEnum.ITEM + "'";

                                                        // Selects rows of either file type for one download
                                                        // id whose hasupdate is not 0, with the id bound as
                                                        // the single argument.
                                                        String selectionShowHasUpdate = "(" + selectionFileTypeItem + " OR " + selectionFileTypeOthers + ") AND " + selectionDownloadId +
                                                                " AND hasupdate!=0";

                                                        /*
                                                         *  Ficheros de la descarga actual marcados con actualización pendiente (hasupdate != 0).
                                                         *  Estos son los ficheros que hay que añadir a la cola de descarga para la actualización.
                                                         */
                                                        Cursor cursorNewPubDescriptors = VisorApp.getInstance().getContentResolver().query(
                                                                DBContract.PubDescriptorsEntry.CONTENT_URI,
                                                                null,
                                                                selectionShowHasUpdate,
                                                                new String[]{VisorApp.getContext().getUniqueKeyOfCurrentDummy()}, null);

                                                        if (cursorNewPubDescriptors != null) {
                                                            try {
                                                            if (cursorNewPubDescriptors.moveToFirst()) {
                                                                do {
                                                                    // Obtenemos los datos y hacemos un refresh del ItemPayload para añadirlo a la descarga de nuevos items
                                                                    String fileUrl = cursorNewPubDescriptors.getString(cursorNewPubDescriptors.getColumnIndex("fileurl"));
                                                                    int id = cursorNewPubDescriptors.getInt(cursorNewPubDescriptors.getColumnIndex("_id"));

                                                                    FileDescriptor fileDescriptor = null;
                                                                    // ITEM rows are rebuilt from the matching Item,
                                                                    // keeping the row's URL and taking size and check
                                                                    // from the issue XML. Other rows are rebuilt as a
                                                                    // zip URL from the resource id under the issue
                                                                    // folder.
                                                                    if (cursorNewPubDescriptors.getString(cursorNewPubDescriptors.getColumnIndex("fileType")).equals(ProgressiveDownload.FileTypeEnum.ITEM.name())) {

                                                                        // Añadimos el fichero a la cola de descarga de nuevo
                                                                        Item item = findItem(contentIssuePayload, fileUrl);
                                                                        // If no Item in the issue XML matches the row's URL,
                                                                        // findItem returns null. The exception this raises
                                                                        // is caught by the outer catch and reported.
                                                                        String check = item.getCheck();
                                                                        fileDescriptor = new FileDescriptor(fileUrl, item.getSize().intValue(), ProgressiveDownload.FileTypeEnum.ITEM, check);

                                                                    } else {

                                                                        RsrcType rsrcType = findRsrcType(contentIssuePayload, fileUrl);

                                                                        fileDescriptor = new FileDescriptor(urlPathItemFinal + "/" + rsrcType.getId() + ".zip",
                                                                                rsrcType.getSize().intValue(), ProgressiveDownload.FileTypeEnum.OTHERS, rsrcType.getCheck());
                                                                    }
                                                                    // The existing row id and download id are reused and
                                                                    // hasUpdate is set to 1, so the descriptor refers to
                                                                    // the stored row instead of a new one.
                                                                    fileDescriptor.setId(id);
                                                                    fileDescriptor.setDownloadId(callId);
                                                                    fileDescriptor.setHasUpdate(1);
                                                                    listFileDescriptor.add(fileDescriptor);

                                                                } while (cursorNewPubDescriptors.moveToNext());
                                                            }
                                                            } finally {
                                                                cursorNewPubDescriptors.close();
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Throwable t) {
                                                if (callback != null)
                                                    callback.onError(t);
                                                t.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void saveDataBase(ProgressiveDownload.FilesDescriptorStatus status) {
                                            try {
                                                //  Obtenemos la descripcion (no es obligatorio el campo)
                                                String publicationDescription = publication.getName();
                                                String publicationName = publicationNameFinal;

                                                // Obtenemos la fecha de la publicación
                                                long publicationDate = LangUtils.parseDateWithDefault(publication.getDate(), "yyyyMMdd", "UTC", 0);
                                                String DateInISO8601 = LangUtils.Date.dateToStringInISO8601(new Date(publicationDate));

                                                ContentValues valuesDownload = new ContentValues();
                                                valuesDownload.put("issuepath", pathItem);
                                                /*
                                                 * Si no estamos actualizando o hay que borrarlo todo, volvemos a guardar
                                                 * la descripcion y las propiedades de la descarga
                                                 */
                                                if (!isUpdating || deleteAll) {


                                                    // The publication's own name wins when it is
                                                    // non-empty. Otherwise the name from the TPU or the
                                                    // stored row is used.
                                                    valuesDownload.put("publicationname", (publicationDescription == null || publicationDescription.length() == 0) ? publicationName : publicationDescription);
                                                    valuesDownload.put("coverpath", tpuPayloadPath + "/" + finalDummyType.getCoverOrCoverThumb());
                                                    valuesDownload.put("editionname", finalDummyType.getName());
                                                    valuesDownload.put("publicationdate", DateInISO8601);
                                                    valuesDownload.put("pubctx", pubCtx.toJSON().toString());
                                                }
                                                // Every save stores the issue check value and the
                                                // absolute issue URL, and resets hasupdate to 0.
                                                valuesDownload.put("checkdate", contentIssuePayload.getCheck());
                                                valuesDownload.put("absoluteissueurl", absoluteIssueUrl);
                                                valuesDownload.put("hasupdate", 0);

                                                // Ficheros descargados actualizado
                                                if (isUpdating && !deleteAll) {
                                                    DBWrapper.updateDownload(status.getCallId(), valuesDownload);
                                                    List<FileDescriptor> listFileDescriptor = status.getListFileDescriptor();
                                                    DBWrapper.updateFileDescriptors(callId, listFileDescriptor);
                                                } else {
                                                    DBWrapper.insertDownload(status.getCallId(), valuesDownload);
                                                }


                                            } catch (Throwable t) {
                                                if (callback != null)
                                                    callback.onError(t);
                                            }
                                        }

                                        @Override
                                        public void downloadCover() {
                                            try {
                                                // The cover is fetched from the URL base plus the
                                                // dummy's cover path and stored under the TPU
                                                // payload folder. Failures, including a dummy that
                                                // was not found, are only printed.
                                                String fileUrl = urlBase + finalDummyType.getCoverOrCoverThumb();
                                                String basePath = quioscosPath + tpuPayloadPath + "/" + IOUtils.getParentFolderOfPath(finalDummyType.getCoverOrCoverThumb());
                                                ResourcesManager.getInstance().getResourceFromURL(fileUrl, basePath);
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onError(t);
                }

            }
        });
    }

    /**
     * Appends one descriptor per item, then one per resource, each pointing at basePath/id.zip.
     * For example, item 12 under base U gives U/12.zip. Only item descriptors get an item id and a
     * download id.
     */
    private void generateNewFileDescriptors(IssueItems issueItems, List<FileDescriptor> listDescriptor, String callId, String basePath) {
        int id = 0;
        String file;
        FileDescriptor fd = null;

        for (Item item : issueItems.getItems()) {
            id = item.getId().intValue();
            file = basePath + "/"
                    + id + ".zip";
            fd = new FileDescriptor(file, item.getSize().intValue(),
                    ProgressiveDownload.FileTypeEnum.ITEM, item.getCheck());
            fd.setItemId(item.getId());
            fd.setDownloadId(callId);
            listDescriptor.add(fd);
        }

        for (RsrcType rsrcType : issueItems.getListRsrc()) {
            file = basePath + "/"
                    + rsrcType.getId() + ".zip";
            fd = new FileDescriptor(file, rsrcType.getSize().intValue(),
                    ProgressiveDownload.FileTypeEnum.OTHERS, rsrcType.getCheck());
            listDescriptor.add(fd);
        }
    }

    private static Item findItem(IssueItems issueItems, String url) {

        Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();
        // The id is the last path segment up to its first dot. For example, .../12.zip gives 12,
        // which is compared with each item id written in decimal. A segment without a dot makes
        // substring throw StringIndexOutOfBoundsException.
        String id = lastSegment.substring(0, lastSegment.indexOf("."));

        for (Item item : issueItems.getItems()) {
            if (Integer.toString(item.getId().intValue()).equals(id))
                return item;

        }
        // Returns null when no item id matches.
        return null;
    }

    /**
     * Uses the same id extraction as findItem, but the loop does not stop at a match, so the last
     * matching resource wins. Returns null when none match.
     */
    private static RsrcType findRsrcType(IssueItems issueItems, String url) {
        RsrcType foundRsrc = null;

        for (RsrcType rsrcType : issueItems.getListRsrc()) {

            Uri uri = Uri.parse(url);
            String lastSegment = uri.getLastPathSegment();
            String id = lastSegment.substring(0, lastSegment.indexOf("."));

            if (rsrcType.getId().equals(id))
                foundRsrc = rsrcType;

        }
        return foundRsrc;
    }

    @Override
    public ProgressiveDownload.DownloadStates getStateOfDummy(String idDummy) {

        return getCurrentContext().getStateOfDummy(idDummy);

    }

    @Override
    public void setPublicationSelected(String idPublication) {
        getCurrentContext().setIdPub(idPublication);

    }

    @Override
    public void setIdDummySelected(String idDummy) {
        // The addon on the PubCtx is cleared so that the newly selected dummy is not tied to an
        // earlier addon.
        getCurrentContext().setIdDummy(idDummy);
        getCurrentContext().getPubCtx().setAddon(null);
    }

    @Override
    public void setIdAddonSelected(String idAddon) {
        getCurrentContext().setIdAddon(idAddon);
    }

    public void addAddonsObserver(Observer observer) {
        mAddonsObservable.addObserver(observer);
    }

    public void removeAddonsObserver(Observer observer) {
        mAddonsObservable.deleteObserver(observer);
    }

    @Override
    public void downloadAddonsForCurrentTPU(Publication pubItem, DummyType currentDummyType,
                                            String edc, int position) {

        String idTPu = getCurrentContext().getIdTpu();

        String urlBase = getCurrentContext().getUrlBase();

        // Skipped when addons for this position, edc, publication and dummy were already added.
        // Otherwise each level is either parsed or marked done.
        if (!mAddonsManager.alreadyAdded(position, edc, pubItem.getId(), currentDummyType.getId())) {
            // A position, edc, publication and dummy combination that was already handled is
            // skipped. Otherwise each of the two levels is either parsed or marked done, so the
            // addons manager can treat both as finished.
            if (pubItem.getAddonlist() != null && !pubItem.getAddonlist().isEmpty()) {
                mAddonsManager.parseAddonsOfPublication(idTPu, pubItem.getId(),
                        pubItem.getAddonlist(),
                        urlBase, position);
            } else {
                mAddonsManager.setAddonsOfPublicationDone(position, pubItem.getId());
            }
            // Dummy addons are parsed only when the publication has a dummies list and the dummy's
            // own addon list is non-empty.
            if (pubItem.getDummiesList() != null && !currentDummyType.getAddonlist().isEmpty()) {
                mAddonsManager.parseAddonsOfDummy(idTPu, pubItem.getId(), currentDummyType.getId(),
                        currentDummyType
                                .getAddonlist(),
                        urlBase, edc, position);
            } else {
                mAddonsManager.setAddonsOfDummyDone(position, edc, currentDummyType.getId());
            }
        }
    }

    /**
     * Returns the addons for the current publication and its default dummy,
     * or null when there is no current publication
     */
    @Override
    public List<DummyTypeListWrapper> getCurrentAddons(int position) {

        List<DummyTypeListWrapper> listWrapper = null;
        Publication currentPublication = getCurrentContext().getCurrentPublication();
        if (currentPublication != null) {
            // The default dummy is picked for the current edc. The result is also stored in the
            // context, where getIssueItemsForDummy searches it for addon dummies.
            DummyType dummyType = currentPublication.getDummyByDefault(getCurrentContext().getCurrentEdc());
            Publication currentPub = getCurrentContext().getCurrentPublication();
            listWrapper = mAddonsManager.getAddonsFor(getCurrentContext().getIdTpu(), currentPub.getId(), dummyType.getId(), VisorApp.getInstance().manager.getCurrentContext().getCurrentEdc());
            getCurrentContext().setAddons(listWrapper);
        }
        return listWrapper;
    }

    public void onAddonsCompleted(int id, String callbackId) {
        // Observers receive an int pair of id and callback id. Integer.valueOf throws
        // NumberFormatException when the callback id is not numeric. For example, "7" gives {id,
        // 7}.
        mAddonsObservable.notifyObservers(
                new int[]{Integer.valueOf(id), Integer.valueOf(callbackId)});
    }

    public FlowContext getCurrentContext() {
        return mCurrentContext;
    }

    private String getLastMethodCalled() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String lastMethodCalledInTheStack = null;
        // Returns the fifth stack frame as a string, or null when the trace has four frames or
        // fewer.
        if (stackTraceElements != null && stackTraceElements.length > 4) {
            StackTraceElement stackTraceElement = stackTraceElements[4];
            if (stackTraceElement != null)
                lastMethodCalledInTheStack = stackTraceElements[4].toString();
        }
        return lastMethodCalledInTheStack;
    }

    public void saveFlowContext(Bundle bundle) {
        // With exactly one saved context, the bottom of the stack is saved under the main key and
        // the current context under the BK key. Otherwise only the current context is saved, so
        // any deeper stack is not kept.
        if (mContextStack != null && mContextStack.size() == 1) {
            bundle.putSerializable(FLOWCONTEXT_BK_BUNDLE_ID, mCurrentContext);
            bundle.putSerializable(FLOWCONTEXT_BUNDLEI_ID, mContextStack.elementAt(0));
        } else {
            bundle.putSerializable(FLOWCONTEXT_BUNDLEI_ID, mCurrentContext);
        }
    }

    public void restoreFlowContext(Bundle bundle) {
        // Solo restauramos si no hay un contexto actual
        if (mCurrentContext != null)
            return;

        FlowContext restoredFlowContext = (FlowContext) bundle.getSerializable(FLOWCONTEXT_BUNDLEI_ID);
        FlowContext restoredBkFlowContext = (FlowContext) bundle.getSerializable(FLOWCONTEXT_BK_BUNDLE_ID);
        // This reverses saveFlowContext: when both keys are present, the main one is pushed back
        // onto the stack and the BK one becomes current again.
        if (restoredBkFlowContext != null && restoredFlowContext != null) {
            if (mContextStack == null)
                mContextStack = new Stack<FlowContext>();
            mContextStack.push(restoredFlowContext);
            mCurrentContext = restoredBkFlowContext;
        } else {
            if (restoredFlowContext != null) {
                mCurrentContext = restoredFlowContext;
            } else {
                Log.e(LOG_TAG, "No existe la key [" + FLOWCONTEXT_BUNDLEI_ID + "] en el objeto Bundle, no se pudo recuperar FlowContext");
            }
        }
    }

    @Override
    public void createContextFrom(String idSys, String idTpu, String idPub,
                                  String idDummy, String publicationPath, String pubCtx) {
        if (mContextStack == null) {
            mContextStack = new Stack<FlowContext>();
        }

        // The current context is pushed even when it is null, so popContext can return to exactly
        // the previous state.
        mContextStack.push(mCurrentContext);

        // The new context keeps only the folder part of publicationPath.
        String pathXmlItem = IOUtils.getParentFolderOfPath(publicationPath);

        mCurrentContext = new FlowContext(idSys, idTpu, idPub, idDummy, pubCtx,
                pathXmlItem);
    }

    @Override
    public String getCurrentIssue() {
        // The local quioscos root and the issue XML path are joined with no separator added.
        String path = ResourcesManager.getInstance().getQuioscosLocalPath()
                + getCurrentContext().getIssueXmlPath();

        Log.i("TAG-FMA", "********" + ResourcesManager.getInstance().getQuioscosLocalPath() + "--" + getCurrentContext().getIssueXmlPath());
        return path;
    }

    public boolean hasNext() {

        // An empty or null next value both mean that no further page exists.
        return getCurrentContext().getNextPublications() != null
                && !(getCurrentContext().getNextPublications().length() == 0);
    }

    @Override
    public void popContext() {
        if (mContextStack != null) {
            // Stack.pop throws EmptyStackException when nothing was pushed.
            mCurrentContext = mContextStack.pop();
        }
    }

    public void moveTo(int position) {
        mAddonsManager.moveTo(position);
    }

    @Override
    public void downloadAddonAllowed(boolean canDownload, String dummyId) {

        getCurrentContext().setCanDownloadAddon(canDownload, dummyId);
    }

    @Override
    public boolean canDownloadAddon() {

        return getCurrentContext().getCanDownloadAddon();
    }

    public void deleteDummys(String ids[]) {
        // Builds one placeholder per id. For example, three ids give "internalId IN (?, ?, ?)",
        // and null or empty ids give "IN ()".
        int idsCount = ids != null ? ids.length : 0;
        String[] selectionArgs = new String[idsCount];
        StringBuilder placeholders = new StringBuilder();
        for (int j = 0; j < idsCount; j++) {
            selectionArgs[j] = String.valueOf(ids[j]);
            placeholders.append(j == 0 ? "?" : ", ?");
        }
        ContentResolver cr = VisorApp.getInstance().getContentResolver();
        Uri uri = DBContract.DownloadEntry.CONTENT_URI;
        String[] projection = {
                "internalId",
                "issuepath",
                "pubctx"};
        String selectionClause = "internalId IN" +
                " (" + placeholders + ")";
        // Each matching download gets the same treatment: an ISSUEDELETION metric event with its
        // PubCtx, then removal of the database row, the files at its issue path and its bookmark,
        // then a bookstore notification.
        Cursor cursor = cr.query(uri, projection, selectionClause, selectionArgs, null);
        String internalId;
        String json;
        if (cursor.moveToFirst())
            do {
                // Indexes 0, 1 and 2 follow the projection order: internalId, issuepath, then pubctx.
                internalId = cursor.getString(0);
                json = cursor.getString(2);
                // Notify issue deletion to metric
                MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.ISSUEDELETION);
                event.setPubCtx(PubCtx.fromJSON(json));
                event.send();

                // Delete database entry, files on filesystem and bookmark, and notify the bookstore
                DBWrapper.deletePublicationById(internalId);
                ResourcesManager.getInstance().deleteDummy(cursor.getString(1));
                SharedPreferencesWrapper.deleteBookmark(internalId);
                mBookstoreObservable.notifyObservers(internalId);
            } while (cursor.moveToNext());
        cursor.close();
    }

    public void addBookstoreObserver(Observer observer) {
        mBookstoreObservable.addObserver(observer);
    }

    public void removeBookstoreObserver(Observer observer) {
        mBookstoreObservable.deleteObserver(observer);
    }

    @Override
    public void resetAddonsManager() {
        mAddonsManager.reset();
    }

    public void initGlobalPayLoadEndDownload() {
        // A new zero-permit semaphore replaces the old one, which makes the wait gate active
        // again.
        mGlobalPayLoadEndDownload = false;
        mWaitForGlobalPayLoadEndDownload = new java.util.concurrent.Semaphore(0);
    }

    public void updateGlobalPayLoadDownload() {
        // One permit is released at most once. The flag turns later calls into no-ops until
        // initGlobalPayLoadEndDownload runs again.
        if (!mGlobalPayLoadEndDownload) {
            mGlobalPayLoadEndDownload = true;
            mWaitForGlobalPayLoadEndDownload.release();
        }
    }

    public void waitForGlobalPayLoadEndDownload() {
        // Callers return at once when the payload step has already ended. An interrupt is printed
        // and the method returns without waiting further.
        if (mWaitForGlobalPayLoadEndDownload != null && !mGlobalPayLoadEndDownload) {
            try {
                mWaitForGlobalPayLoadEndDownload.acquire();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
