package com.galdaro.visor.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.Screens;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.metric.xml.MetricEvent.EventType;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.metric.xml.eventdata.EventDataView360;
import com.galdaro.visor.utils.MetricUtils;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own metric events, stored, turned into XML, through metric.xsl into
 * the page handed to the WebView; and the screen views sent through Piwik and Analytics.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = MetricEventsTest.PageEndingWebView.class)
public class MetricEventsTest {

    /**
     * Robolectric's WebView loads no page, so it never ends one and the app's metric processor
     * would wait for it for ever; a device's WebView ends each page it is handed. This one ends each
     * page as a page without errors does. For the tests it keeps each metric page handed to it, and
     * the events stored at that moment.
     */
    @Implements(WebView.class)
    public static class PageEndingWebView extends ShadowWebView {

        static final List<String> pages = new CopyOnWriteArrayList<>();
        static final List<String> stored = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            if (url.endsWith("/metric.html")) {
                try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(DBContract.EventEntry.CONTENT_URI, new String[]{"json"}, null, null, null)) {
                    while (rows.moveToNext()) {
                        stored.add(rows.getString(0));
                    }
                    pages.add(new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Before
    public void clear() {
        PageEndingWebView.pages.clear();
        PageEndingWebView.stored.clear();
    }

    /** The page handed to the WebView for an event of this type, waited for; or null. */
    private static String page(String type) throws InterruptedException {
        String[] found = new String[1];
        Screens.settle(() -> {
            for (String page : PageEndingWebView.pages) {
                if (page.contains("<title>" + type + "</title>")) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** The event of this type as it was stored, in the JSON form its row holds. */
    private static String stored(String type) {
        for (String json : PageEndingWebView.stored) {
            if (json.contains("\"-type\":\"" + type + "\"")) {
                return json;
            }
        }
        throw new AssertionError("no stored " + type + " in " + PageEndingWebView.stored);
    }

    private static String xml(String json) {
        EventFromDB row = new EventFromDB();
        row.setJson(json);
        return row.getXML();
    }

    @Test
    public void theStartAndTheKioskChooserVisitReachTheWebViewAsPages() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Intent next = AppStart.next(AppStart.splash(server.url), 15000);

            String launch = page("applaunch");
            assertTrue(launch, launch.contains("<h2>eventdata</h2>"));
            assertTrue(launch.contains("<li>crashed-last-time: 0</li>"));
            assertTrue(launch.contains("<li>bid: com.galdaro</li>"));
            String splash = page("visitsplash");
            assertTrue(splash, splash.contains("<li>end: "));
            assertTrue(splash.contains("<li>platform: Android</li>"));
            assertTrue(splash.contains("<li>orientation: UIDeviceOrientationPortrait</li>"));

            Activity main = AppStart.open(next);
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
            String visit = page("kioskinteraction");
            String json = stored("KIOSKINTERACTION");
            assertTrue(json, json.contains("\"eventData\":{\"what\":\"mosaic\"}"));
            String xml = xml(json);
            assertTrue(xml, xml.contains("<metricevent type=\"kioskinteraction\">\n<eventdata><what>mosaic</what></eventdata>\n<timectx>"));
            assertTrue(visit, visit.contains("<h2>eventdata</h2>"));
            assertTrue(visit.contains("<li>what: mosaic</li>"));

            // the next start of the app's process reports no crash; the start after a crash reports one
            assertTrue(relaunch(server).contains("<li>crashed-last-time: 0</li>"));
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("a crash");
            });
            crash.start();
            crash.join();
            assertTrue(relaunch(server).contains("<li>crashed-last-time: 1</li>"));
        }
    }

    /** The app-launch page of a new start of the app's process, over the preferences that the last one left. */
    private static String relaunch(ContentServer server) throws InterruptedException {
        PageEndingWebView.pages.clear();
        VisorApp.getInstance().onCreate();
        AppStart.next(AppStart.splash(server.url), 15000);
        return page("applaunch");
    }

    @Test
    public void aChannelVisitIsAScreenViewForPiwikAndAnalyticsAndEndsTheKioskChooserVisit() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
            ShadowLog.clear();

            Screens.menu(main, "Local");
            assertTrue(Screens.settle(() -> !ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty(), 10000));
            String piwik = ShadowLog.getLogsForTag("Piwik").get(0).msg;
            assertTrue(piwik, piwik.contains("url=" + server.url + "rss/local.xml"));
            assertTrue(piwik.contains("action_name=Local"));
            assertTrue(piwik.contains("dimension1=Section"));
            assertTrue(piwik.contains("dimension2=Section: Local"));
            String analytics = ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg;
            assertTrue(analytics, analytics.contains("&cd=Feed - Local"));
            assertTrue(analytics.contains("&t=screenview"));
            assertTrue(analytics.contains("&tid=UA-0000000-1"));

            String end = page("visitkioskend");
            assertTrue(end.contains("<li>what: mosaic</li>"));
            assertTrue(end.contains("<li>timespan: "));
            // the channel's sync ends within the test, so none of its work reaches the next one
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor bridge reopens after repairs")
                    && !((ViewerPlusActivity) main).isRefreshing(), 15000));
        }
    }

    /** Events whose data the stored JSON keeps apart from "what": the page keeps that data too. */
    @Test
    public void everyKindOfEventDataComesBackFromTheStoredEvent() throws Exception {
        MetricManager.getInstance().newEvent(EventType.PAGELINK).setEventData(new EventDataID("12")).send();
        String link = page("pagelink");
        assertTrue(stored("PAGELINK"), link.contains("<li>id: 12</li>"));

        MetricManager.getInstance().newEvent(EventType.VIEW360).setEventData(new EventDataView360("7", true)).send();
        String view = page("view360");
        assertTrue(view.contains("<li>id: 7</li>"));
        assertTrue(view.contains("<li>autoplay: 1</li>"));
    }

    /** A plist false turns a part or the events off, where a missing key leaves them on. */
    @Test
    public void falseInTheEventsConfigLeavesOutItsPartsOrAllEvents() throws Exception {
        Map<String, PListObject> events = VisorApp.getInstance().config.getEvents();
        Map<String, PListObject> shipped = new HashMap<>(events);
        try {
            events.put("sendAppCtx", new False());
            events.put("sendDeviceCtx", new False());
            events.put("sendDeviceInfo", new False());
            VisorApp.getInstance().startEventManager();
            MetricUtils.sendEventKioskInteraction(false, "mosaic");
            String visit = page("kioskinteraction");
            assertTrue(visit, visit.contains("<h2>timectx</h2>"));
            assertFalse(visit.contains("<h2>appctx</h2>"));
            assertFalse(visit.contains("<h2>devicectx</h2>"));
            assertFalse(visit.contains("<h2>deviceinfo</h2>"));

            events.put("allevents", new False());
            VisorApp.getInstance().startEventManager();
            assertTrue(Screens.settle(() -> DBWrapper.getEventsCount() == 0, 5000));
            MetricUtils.sendEventKioskInteraction(false, "mosaic");
            assertEquals(0, DBWrapper.getEventsCount());
        } finally {
            events.clear();
            events.putAll(shipped);
        }
    }
}
