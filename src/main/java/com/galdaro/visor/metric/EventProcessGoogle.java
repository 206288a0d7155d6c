/*
 * Runs as a worker thread that renders stored metric events as local HTML and loads them in a
 * WebView. run opens an XSLT template, repeatedly asks the callback for events under its own mask,
 * drops those older than the TTL, transforms each event's XML into metric.html and loads it,
 * retrying failures before marking the event delivered. The loading thread blocks on mWebViewSem
 * until a WebViewClient callback releases it, then reads the verdict that callback left in
 * mResultLastExecution. With no template it marks itself terminated and flushes its queued events
 * unsent. setup must come before start, because run uses mCallback immediately.
 */
package com.galdaro.visor.metric;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.True;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

@SuppressLint("SetJavaScriptEnabled")
public class EventProcessGoogle extends EventProcessAdapter
{
    public static String LOG_TAG = "ProcessEventGoogle";

    private static boolean DEBUG = false;

    /** Indica número de veces que se intentará procesar un evento si se producen errores en la ejecución */
    private int retriesBeforeDiscard = 3;

    /** TTL máximo para procesar un evento. Por defecto una semana en segundos; tras la configuración se guarda en milisegundos */
    private long eventsTTL = 7*24*60*60;

    /**
     * Cache for getEventSubscribeMask: -1 means not yet computed, and any computed value, 0
     * included, is returned unchanged on later calls.
     */
    private long mEventMask = -1L;

    private IEventProcessCallback mCallback;
    private boolean isRunning;

    private WebView mWebView;
    private Semaphore mWebViewSem;
    private boolean mResultLastExecution;
    /**
     * Page-load balance: onPageStarted sets it to -1, each onLoadResource adds one and each
     * onPageFinished subtracts one; the waiter is released only when it lands on 0.
     */
    private int mLoadResourceCount;
    private boolean mNeedMainThread;

    private String mAppDirectory;

    @SuppressLint("NewApi")
    public EventProcessGoogle()
    {
        this.setName(LOG_TAG);

        Log.i(LOG_TAG, "Iniciando EventProcessGoogle");

        isRunning = false;
        mWebViewSem = new Semaphore(0);
        retriesBeforeDiscard = VisorApp.getInstance().config.getRetriesBeforeDiscard(retriesBeforeDiscard);
        // The configured TTL in seconds becomes milliseconds for comparison with
        // System.currentTimeMillis; for example 604800 s (the field's default, passed as fallback)
        // becomes 604800000 ms.
        eventsTTL = VisorApp.getInstance().config.getEventsTTL(eventsTTL)*1000L;

        mWebView = new WebView(VisorApp.getInstance());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "/" +
                AppConfig.getInstance().getUserAgentFormatted());

        if(VersionUtils.isJellyBeanOrHigher())
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                mLoadResourceCount++;
                Log.d(LOG_TAG, "onLoadResource " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                mLoadResourceCount = -1;
                Log.d(LOG_TAG, "onPageStarted (" + url + ")");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.e(LOG_TAG, "onReceivedError(" + errorCode + "," + description + "," + failingUrl + ")");

                mResultLastExecution = false;
                mWebViewSem.release();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Example: onPageStarted (-1) and two onLoadResource calls (1), then a finish
                // ending in #OK brings it to 0 and releases with true; with only one resource load
                // it would end at -1 and keep waiting.
                mLoadResourceCount--;

                Boolean result = null;
                // The outcome is read from the finished URL's fragment: #OK and #KO set the result
                // but release only when the balance reaches 0, while #CANCEL forces the balance to
                // 0 and releases as a success.
                if (url != null && url.endsWith("#OK"))
                {
                    result = true;
                    if (DEBUG)
                        Log.i(LOG_TAG, "[#OK] " + url);
                    mResultLastExecution = true;
                }
                else if (url != null && url.endsWith("#KO"))
                {
                    result = false;
                    if (DEBUG)
                        Log.i(LOG_TAG, "[ KO] [" + url + "]");

                    mResultLastExecution = false;
                }
                else if (url != null && url.endsWith("#CANCEL"))
                {
                    if (DEBUG)
                        Log.i(LOG_TAG, "[CANCEL] [" + url + "]");

                    mLoadResourceCount = 0;
                    mResultLastExecution = true;
                }
                else
                {
                    // Any other finished URL, null included, is reported through
                    // sendHandledException and then handled like #CANCEL: balance forced to 0 and
                    // the load counted as a success.
                    SystemUtils.sendHandledException("onPageFinished(" + url + ")");
                    mLoadResourceCount = 0;
                    mResultLastExecution = true;
                }

                if (mLoadResourceCount == 0)
                {
                    Log.i(LOG_TAG, result == null ? "[---]" : (result ? "[#OK]" : "[ KO]"));
                    mWebViewSem.release();
                }
            }
        });

        try
        {
            mAppDirectory = ResourcesManager.getInstance().getApplicationDirectory();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            //En el peor caso cargamos el directorio sdcard ext.
            mAppDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Returns null when the metric .xsl cannot be found or read; the caller owns the returned
     * stream and must close it.
     */
    private InputStream getXSLTInputStream()
    {
        try
        {
            return ResourceResolver.getFileByLevel(VisorApp.getInstance(), "metric", ".xsl");
        }
        catch (IOException | PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks the calling thread until a WebViewClient callback releases the semaphore, then
     * returns what that callback stored. The first attempt calls loadUrl directly; a
     * RuntimeException sets mNeedMainThread, and from then on every load is posted to the main
     * looper.
     */
    private boolean processWebViewOnBackground(final String theURL)
    {
        if(mNeedMainThread)
        {
            processWebViewOnMainThread(theURL);
        }
        else
        {
            try
            {
                //Invocación desde background thread
                mWebView.loadUrl(theURL);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                mNeedMainThread = true;
                processWebViewOnMainThread(theURL);
            }
        }

        // Uninterruptible, so interrupt() does not end this wait; only a callback release does.
        mWebViewSem.acquireUninterruptibly();
        return mResultLastExecution;
    }

    private void processWebViewOnMainThread(final String url)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Aplica la plantilla XSLT a la información de un evento e intenta escribir una página HTML local con el
     * resultado. Si se consigue generar dicha página, se devolverá su ruta completa.
     * @param eventInitialXML XML del evento
     * @param xsltISR plantilla XSLT
     * @return ruta de la página generada, o null si no se ha podido generar
     */
    private String processXSLT(String eventInitialXML, InputStream xsltISR)
    {
        try
        {
            StreamSource xml = new StreamSource(new StringReader(eventInitialXML));

            StreamSource xslt = new StreamSource(new InputStreamReader(xsltISR));

            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xslt);
            if(transformer != null)
            {
                // Every event is written to the same metric.html, overwriting the previous one;
                // run loads and waits for each page before transforming the next event.
                File metricFile = new File(mAppDirectory + "/metric.html");
                transformer.transform(xml, new StreamResult(metricFile));
                return metricFile.getAbsolutePath();
            }
            else
            {
                Log.e(LOG_TAG, "La llamada newTransformer() ha devuelto null");
            }
        }
        catch (TransformerFactoryConfigurationError | TransformerException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * isRunning is cleared first so the run loop stops at its next check even if the thread is not
     * in an interruptible wait.
     */
    @Override
    public void interrupt()
    {
        this.isRunning = false;
        super.interrupt();
    }

    @Override
    public void run()
    {
        Log.d(" DGV ", " payloadBaseString: " + VisorApp.getInstance().config.getPayloadBase());
        InputStream xsltISR = getXSLTInputStream();
        isRunning = xsltISR != null;

        if (!isRunning)
        {
            Log.i(LOG_TAG, "No existe un metric.xsl");
            // Clearing this mask first makes getEventForMask return null instead of waiting once
            // the queue is empty, which is what ends both drain loops.
            mCallback.eventProcessTerminated(getMask());

            List<EventFromDB> lEvents;
            do
            {
                lEvents = mCallback.getEventForMask(getMask());
                if (lEvents == null)
                    break;

                for (EventFromDB event : lEvents)
                    mCallback.eventDelivered(event);

            } while (true);

            do
            {
                // Events selected for mask 2 are flushed the same way; this loop ends only once
                // nothing is left and mask 2 is absent from the manager's active process mask.
                lEvents = mCallback.getEventForMask(2);
                if (lEvents == null)
                    break;

                for (EventFromDB event : lEvents)
                    mCallback.eventDelivered(event);

            } while (true);
        }
        else
        {
            Log.i(LOG_TAG, "Listo para procesar eventos.");
        }

        // The manager's checkNetworkAvailability blocks while offline and returns false only when
        // interrupted, so the loop ends on interruption or when isRunning is cleared.
        while (mCallback.checkNetworkAvailability() && isRunning)
        {
            List<EventFromDB> lEvents = mCallback.getEventForMask(getMask());
            if (lEvents == null || lEvents.size() <= 0)
                continue;

            for (EventFromDB event : lEvents)
            {
                if (DEBUG)
                    Log.d(LOG_TAG, "Procesando el evento: " + event.getXML());
                else
                    Log.d(LOG_TAG, "Procesando evento: " + event.getMetricEvent().getType());

                // Expired events are marked delivered without being sent; with 604800000 ms, an
                // event stored eight days ago is skipped.
                if ((System.currentTimeMillis() - event.getDate()) > eventsTTL)
                {
                    mCallback.eventDelivered(event);
                    continue;
                }

                if (xsltISR == null)
                    xsltISR = getXSLTInputStream();

                // XSLT Aplicado al XML
                String metricUrl = processXSLT(event.getXML(), xsltISR);

                // Closed but left non-null; the check further down uses that to tell whether a
                // template was available for this event.
                IOUtils.silentClose(xsltISR);

                if (metricUrl != null)
                {
                    boolean result;
                    // Example: with 3 retries, three failed loads end the loop, while a success
                    // sets the count to 0 at once; the body runs at least once even for a count of
                    // 0 or less.
                    int retryCount = retriesBeforeDiscard;
                    do
                    {
                        // Se elimina la barra inicial de la ruta porque se antepone "file:///"
                        if (metricUrl.startsWith("/"))
                            metricUrl = metricUrl.substring(1, metricUrl.length());

                        // If the network check returns false the load is not attempted and the
                        // pass counts as a failure.
                        result = mCallback.checkNetworkAvailability() && processWebViewOnBackground("file:///" + metricUrl);

                        if (!result)
                        {
                            retryCount--;
                            Log.e(LOG_TAG, "Reintentar retryCount(" + retryCount + ")");
                        }
                        else
                        {
                            retryCount = 0;
                        }
                    } while (retryCount > 0);
                }

                // The event is marked delivered whether or not its load succeeded, so events that
                // exhaust their retries are dropped. A null stream means the template could not be
                // reopened, and the thread returns without marking the event.
                if (xsltISR != null)
                {
                    mCallback.eventDelivered(event);
                    xsltISR = null;
                }
                else
                {
                    //Si no tenemos la plantilla lo mejor es salir y dejar
                    //que termine el EventProcess
                    return;
                }
            }
        }

        IOUtils.silentClose(xsltISR);

        Log.i(LOG_TAG, "EventProcessGoogle terminated");
    }

    //region -----Implementación de la interfaz IEventProcess-----
    @Override
    public void setup(IEventProcessCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Every event type when the config's "allevents" entry is a plist True; otherwise the OR of
     * the masks of types whose lower-cased name (Locale.ENGLISH, independent of device locale) is
     * in the send-events set. A missing, empty or failing set gives 0.
     */
    @Override
    public long getEventSubscribeMask()
    {
        if (mEventMask != -1L)
            return mEventMask;

        mEventMask = 0L;

        Map<String, PListObject> mapEvents = VisorApp.getInstance().config.getEvents();
        if (mapEvents.get("allevents") instanceof True)
        {
            mEventMask = MetricEvent.EventType.allEventsMask();
            return mEventMask;
        }

        Set<String> sendEvents = null;
        try
        {
            sendEvents = VisorApp.getInstance().config.getSendEvents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(null == sendEvents || sendEvents.size() == 0)
            return 0L;

        for(MetricEvent.EventType eventType : MetricEvent.EventType.values())
        {
            String eventString = eventType.toString();
            if (eventString != null && sendEvents.contains(eventString.toLowerCase(Locale.ENGLISH)))
                mEventMask |= eventType.getMask();
        }

        return mEventMask;
    }

    /**
     * Bit 1 identifies this processor in the manager's process mask and in the delivered values it
     * computes per event type.
     */
    @Override
    public int getMask()
    {
        return 0x01<<0;
    }
    //endregion
}
