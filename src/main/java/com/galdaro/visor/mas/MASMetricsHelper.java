/*
 * Sends screen-view hits to analytics trackers held by VisorApp. RSS channel and article views go
 * to the RSS Piwik tracker and also to the Google Analytics tracker. E-paper page and article
 * views go only to the e-paper Piwik tracker. Each tracker is skipped when VisorApp returns null
 * for it. E-paper URLs are built from the scheme and host of the configured payload base, followed
 * by a fixed path, and the date is reformatted from an eight-digit string.
 */
package com.galdaro.visor.mas;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;

import org.piwik.sdk.QueryParams;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.TrackHelper;

public class MASMetricsHelper {
    private static final String LOG_TAG = "MASMetricsHelper";

    public static final String PAGE_TYPE_PAGE = "Page";
    public static final String PAGE_TYPE_ARTICLE = "Article";
    private static final String PAGE_TYPE_SECTION = "Section";

    /**
     * Custom dimension ids passed to TrackHelper.dimension; the hits below use only these three.
     */
    private static final int DIMENSION_PAGE_TYPE = 1;
    private static final int DIMENSION_PAGE_INSTANCE = 2;
    private static final int DIMENSION_SECTION = 4;

    private static final String PATH_APP = "app/";
    private static final String PATH_VIEWER = "viewer/";
    private static final String PREFIX_EPAPER_MAYUS = "Epaper - ";

    /**
     * The id is set both on the tracker and in its default TrackMe parameters, so hits built
     * afterwards carry it.
     */
    public static void setUserId(Tracker tracker, String userId) {
        tracker.setUserId(userId);
        tracker.getDefaultTrackMe().set(QueryParams.USER_ID, userId);
    }

    /**
     * Appends the app's formatted agent once, joined with "/": "UA" plus "X" gives "UA/X". The
     * contains check stops repeated calls from appending it again. A user agent must already be
     * present in the default parameters.
     */
    public static void setUserAgent(Tracker tracker) {
        String currentUserAgent = tracker.getDefaultTrackMe().get(QueryParams.USER_AGENT);
        String uaToAppend = AppConfig.getInstance().getUserAgentFormatted();
        if (!currentUserAgent.contains(uaToAppend)) {
            String newUserAgent = currentUserAgent.concat("/").concat(uaToAppend);
            tracker.getDefaultTrackMe().set(QueryParams.USER_AGENT, newUserAgent);
        }
    }

    /**
     * The Piwik hit uses the channel URL as the screen and "Section: <name>" as the page instance.
     * The Google hit is named "Feed - <name>".
     */
    public static void sendChannelVisited(Channel channel) {
        Tracker tracker = VisorApp.getInstance().getRSSTracker();
        if (tracker != null) {
            TrackHelper.track()
                    .screen(channel.getUrl())
                    .title(channel.getName())
                    .dimension(DIMENSION_PAGE_TYPE, PAGE_TYPE_SECTION)
                    .dimension(DIMENSION_PAGE_INSTANCE, buildRssSectionPageInstance(channel))
                    .with(tracker);
        }

        com.google.android.gms.analytics.Tracker googleTracker = VisorApp.getInstance().getAnalyticsTracker();
        if (googleTracker != null) {
            googleTracker.setScreenName("Feed - " + channel.getName());
            googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * A channel named "Sports" gives "Section: Sports".
     */
    private static String buildRssSectionPageInstance(Channel channel) {
        return PAGE_TYPE_SECTION.concat(": ").concat(channel.getName());
    }

    public static void sendRssArticleVisited(String articleUrl, String articleTitle, String articleLink) {
        Tracker tracker = VisorApp.getInstance().getRSSTracker();
        if (tracker != null) {
            // A non-empty link replaces the URL. Because this assignment sits inside the null
            // check, the Google screen name below gets the link only when the RSS tracker exists.
            articleUrl = TextUtils.isEmpty(articleLink) ? articleUrl : articleLink;
            TrackHelper.Screen screen = TrackHelper.track()
                    .screen(articleUrl)
                    .title(articleTitle)
                    .dimension(DIMENSION_PAGE_TYPE, PAGE_TYPE_ARTICLE);

            // The page-instance dimension is added only for Iter-sourced configurations; other
            // hits carry the page type alone.
            if (AppConfig.getInstance().isFromIter()) {
                screen.dimension(DIMENSION_PAGE_INSTANCE, buildArticlePageInstance(articleUrl));
            }
            screen.with(tracker);
        }

        com.google.android.gms.analytics.Tracker googleTracker = VisorApp.getInstance().getAnalyticsTracker();
        if (googleTracker != null) {
            googleTracker.setScreenName(articleUrl);
            googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Takes the text after the last "-" of the last path segment: ".../news/some-title-12345"
     * gives "Article: 12345". A segment with no dash is used whole. The URL must have a path, or
     * the split is called on null.
     */
    private static String buildArticlePageInstance(String articleUrl) {
        Uri uri = Uri.parse(articleUrl);
        String lastPathSegment = uri.getLastPathSegment();
        String[] segments = lastPathSegment.split("-");
        String articleId = segments[segments.length - 1];
        return PAGE_TYPE_ARTICLE.concat(": ").concat(articleId);
    }

    /**
     * Only the scheme and host of the payload base are used. The page name goes into the section
     * dimension, and the title mirrors the path parts.
     */
    public static void sendPageVisited(String nameVisor, String publicationName, String dateHash,
                                       String pageNumber, String pageName) {
        Tracker tracker = VisorApp.getInstance().getEPaperTracker();
        if (tracker == null) return;

        String payload = AppConfig.getInstance().getPayloadBase();
        Uri uri = Uri.parse(payload);
        // dateHash must have at least eight characters, or the substring calls in formatDate
        // throw.
        String date = formatDate(dateHash);

        String pageUrl = buildPagePath(uri, nameVisor, publicationName, date, pageNumber);
        String title = buildPageTitle(nameVisor, publicationName, date, pageNumber);

        TrackHelper.track()
                .screen(pageUrl)
                .title(title)
                .dimension(DIMENSION_PAGE_TYPE, PAGE_TYPE_PAGE)
                .dimension(DIMENSION_SECTION, pageName)
                .with(tracker);
    }

    public static void sendEPaperArticleVisited(String nameVisor, String publicationName, String dateHash, String pageNumber, String pageName, String articleName) {
        Tracker tracker = VisorApp.getInstance().getEPaperTracker();
        if (tracker == null) return;

        String payload = AppConfig.getInstance().getPayloadBase();
        Uri uri = Uri.parse(payload);
        String date = formatDate(dateHash);

        // The article URL is the page URL with "/<articleName>" appended, so article hits sit
        // under their page.
        String articleUrl = buildPagePath(uri, nameVisor, publicationName, date, pageNumber)
                .concat("/").concat(articleName);

        TrackHelper.track()
                .screen(articleUrl)
                .title(articleName)
                .dimension(DIMENSION_PAGE_TYPE, PAGE_TYPE_ARTICLE)
                .dimension(DIMENSION_SECTION, pageName)
                .with(tracker);
    }

    private static String buildPagePath(Uri uri, String nameVisor, String publicationName, String date, String pageNumber) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        return scheme.concat("://")
                .concat(host)
                .concat("/")
                .concat(PATH_APP)
                .concat(PATH_VIEWER)
                .concat(nameVisor)
                .concat("/")
                .concat(publicationName)
                .concat("/")
                .concat(date)
                .concat("/")
                .concat(pageNumber);
    }

    /**
     * The same inputs give "Epaper - v p D 3".
     */
    private static String buildPageTitle(String nameVisor, String publicationName, String date, String pageNumber) {
        return PREFIX_EPAPER_MAYUS.concat(nameVisor)
                .concat(" ")
                .concat(publicationName)
                .concat(" ")
                .concat(date)
                .concat(" ")
                .concat(pageNumber);
    }

    /**
     * Reads the first eight characters as year, month and day and reverses their order: "12345678"
     * gives "78_56_1234". Any characters after the eighth are ignored.
     */
    private static String formatDate(String dateHash) {
        String year = dateHash.substring(0, 4);
        String month = dateHash.substring(4, 6);
        String day = dateHash.substring(6, 8);
        return day.concat("_").concat(month).concat("_").concat(year);
    }
}
