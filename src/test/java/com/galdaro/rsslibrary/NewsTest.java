package com.galdaro.rsslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.classes.dao.ChannelDBDAO;
import com.galdaro.rsslibrary.classes.dao.MultimediaDAO;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.activities.ImageGalleryActivity;
import com.galdaro.visor.activities.NewsDetailActivity;
import com.galdaro.visor.activities.TextSizeActivity;
import com.galdaro.visor.activities.VideoGalleryActivity;
import com.galdaro.visor.activities.VideoPlayerActivity;
import com.galdaro.visor.activities.YoutubeFullscreenActivity;
import com.galdaro.visor.bridge.NewsDetailJSInterface;
import com.galdaro.visor.fragments.ChannelsFragment;
import com.galdaro.visor.fragments.FavoritesFragment;
import com.galdaro.visor.lateralmenu.LateralMenuItem.LateralMenuDefault;
import com.galdaro.visor.services.UpdateNewsService;

import org.apache.commons.text.StringEscapeUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The news, from the app's start: the lateral menu's channels, sync, list, detail, favourites and
 * multimedia. A tall screen, so that the whole menu shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NewsTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void theMenuListsTheConfiguredChannelsAndAChannelShowsItsSyncedArticles() throws Exception {
        Activity main = start();
        Screens.openMenu(main);
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).containsAll(Arrays.asList("News", "Local", "World", "Media", "Galleries")));

        tap(main, "Local");
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor bridge reopens after repairs"), 15000));
        List<String> texts = Screens.texts(main);
        assertTrue(texts.containsAll(Arrays.asList("Local", "World", "The bridge is open to traffic again.", "Council approves the new budget")));

        Article[] local = articles(main, "Local");
        assertEquals(12, local.length);
        assertEquals(Instant.parse("2025-06-10T07:30:00Z").toEpochMilli(), local[0].getPubDate());
        // each item keeps its own link, and media:thumbnail gives its url as the image
        assertTrue(local[1].getLink().endsWith("/news/budget.html"));
        assertTrue(local[1].getImage().endsWith("/rss/img/council.png"));
        assertEquals(Article.MEDIA_TYPE.VIDEO_SINGLE.ordinal(), local[2].getContentType());
        assertEquals(Article.MEDIA_TYPE.IMAGE_GALLERY.ordinal(), local[3].getContentType());
        assertEquals(3, new MultimediaDAO(main.getContentResolver()).findAllByArticleId(local[3].getArticleId()).length);
        // an article inserted again under a stored row's id is refused, and its URI names no row
        ContentValues again = new ContentValues();
        again.put("_id", local[0].getId());
        assertEquals("-1", main.getContentResolver().insert(DBContract.ArticleEntry.CONTENT_URI, again).getLastPathSegment());
        // an article's own URI with a selection of its channel marks that article alone
        ContentValues read = new ContentValues();
        read.put("read", 1);
        assertEquals(1, main.getContentResolver().update(DBContract.ArticleEntry.buildArticleUri("" + local[0].getId()), read,
                "channelId=?", new String[]{"" + local[0].getChannel()}));

        // the second tab syncs its channel, shown with the author cells its properties choose
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(1).select();
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Marta Gil"), 15000));
        assertTrue(Screens.texts(main).contains("Sister city sends a delegation"));
        // a feed in the Latin-1 that its XML declaration gives
        assertTrue(Screens.texts(main).contains("Ports agree on cleaner ships in C\u00E1diz"));
    }

    @Test
    public void pullToRefreshPrunesOldArticlesByTheStorageSetting() throws Exception {
        Activity main = start();
        openChannel(main, "Local", "Harbor bridge reopens after repairs");
        assertEquals(12, articles(main, "Local").length);

        // one week, as the settings screen stores it: the two oldest go, ten articles stay
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_rss_storage_settings_key", "604800000").commit();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertTrue(Screens.settle(() -> articles(main, "Local").length == 10, 15000));
        for (Article article : articles(main, "Local")) {
            assertFalse(Arrays.asList("Old pier closed for inspection", "Town hall clock stopped").contains(article.getTitle()));
        }
        RecyclerView list = main.findViewById(R.id.home_recyclerView);
        assertTrue(Screens.settle(() -> list.getAdapter().getItemCount() == 10, 5000));

        // a screen update after the channel table was emptied keeps the shown channel's list
        main.getContentResolver().delete(DBContract.ChannelEntry.CONTENT_URI, null, null);
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelsFragment) ((ChannelsFragment) fragment).updateData();
        }
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void theBackgroundJobSyncsEveryChannelWhileTheAppIsInTheBackground() throws Exception {
        // a site whose payload brings no YouTube settings: the app's own find the Galleries' videos
        Activity main = start("account/");
        assertEquals(0, articles(main, "Galleries").length);

        // "Manual", set in the settings screen, which schedules the job anew: no background update at all
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_rss_synchronization_key", "-1").commit();
        UpdateNewsService.createJobService(main, true);
        for (int task = 0; task < 40; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(jobStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(jobStarted());

        // a five minute synchronization interval, set in the settings screen, which schedules the job anew
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_rss_synchronization_key", "300000").commit();
        UpdateNewsService.createJobService(main, true);
        ActivityManager activityManager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Intent job;
        do {
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!job.getComponent().getClassName().equals(UpdateNewsService.class.getName()));
        UpdateNewsService service = Robolectric.buildService(UpdateNewsService.class, job).create().startCommand(0, 1).get();

        assertTrue(Screens.settle(() -> articles(main, "Galleries").length == 3 && articles(main, "World").length == 2
                && articles(main, "Local").length == 12, 15000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anArticleOpensInTheDetailSwipesSharesAndBecomesAFavourite() throws Exception {
        Activity main = start();
        // the text size chosen in the settings' text size screen
        TextSizeActivity textSize = (TextSizeActivity) AppStart.open(new Intent(main, TextSizeActivity.class));
        ((SeekBar) textSize.findViewById(R.id.text_size_seekBar)).setProgress(5);
        WebView preview = textSize.findViewById(R.id.text_size_webView);
        assertTrue(shadowOf(preview).getLastEvaluatedJavascript().contains("{\"data\":\"5\",\"handlerName\":\"changeFontSize\"}"));

        openChannel(main, "Local", "Harbor bridge reopens after repairs");
        tap(main, "Harbor bridge reopens after repairs");
        FragmentActivity detail = (FragmentActivity) AppStart.open(AppStart.next(main, 5000));
        String html = html(detail, 0);
        assertTrue(html.contains("<h1>Harbor bridge reopens after repairs</h1>"));
        assertTrue(html.contains("<p>Crews finished the deck on Monday.</p><p>Buses return to their old route.</p>"));
        assertTrue(html.contains("Ana Ruiz"));
        assertTrue(html.contains("changeFontSize('5')"));
        assertEquals(View.INVISIBLE, page(detail, 0).getView().findViewById(R.id.detail_progressbar).getVisibility());
        // the image goes through the pmrss protocol, which fetches and keeps it
        String image = StringEscapeUtils.unescapeHtml4(html.substring(html.indexOf("pmrss://images/"), html.indexOf('"', html.indexOf("pmrss://images/"))));
        assertTrue(image.contains("remote=" + URLEncoder.encode(server.url + "rss/img/bridge.png", "utf-8")));
        WebView web = page(detail, 0).getView().findViewById(R.id.detail_webview);
        assertNotNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, image));
        assertEquals(1, new File(detail.getFilesDir(), "images").list().length);

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(html(detail, 1).contains("<h1>Council approves the new budget</h1>"));
        // a YouTube link in the body becomes its thumbnail, which plays the video
        assertTrue(html(detail, 1).contains("<p>The vote: <div class=\"detail_image_container\"><img  class=\"detail_image\" onerror='this.style.display = \"none\"' alt=\"\" src=\""
                + server.url + "rss/img/councilVote.png\" onclick=\"jsBridge.callHandler('launchYoutube', 'councilVote')\" />"));

        Toolbar toolbar = detail.findViewById(R.id.detail_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Council approves the new budget:\n\n" + server.url + "news/budget.html", share.getStringExtra(Intent.EXTRA_TEXT));

        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        assertEquals("Remove from favorites", toolbar.getMenu().findItem(R.id.menu_favorite).getTitle().toString());
        detail.finish();

        Screens.menu(main, "Favorites");
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Council approves the new budget"), 5000));
        tap(main, "Council approves the new budget");
        Intent favourite = AppStart.next(main, 5000);
        assertEquals(NewsDetailActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals(articles(main, "Local")[1].getId(), favourite.getIntArrayExtra("itemsID")[0]);
    }

    @Test
    public void multimediaArticlesOpenTheGalleriesAndThePlayers() throws Exception {
        Activity main = start();
        openChannel(main, "Galleries", "The river in two photos");

        tap(main, "The river in two photos");
        Activity gallery = AppStart.open(AppStart.next(main, 5000));
        assertEquals(ImageGalleryActivity.class, gallery.getClass());
        assertTrue(Screens.settle(() -> Screens.texts(gallery).contains("Under the old bridge"), 5000));

        // a video without an image shows the thumbnail of the YouTube pattern
        assertTrue(articles(main, "Galleries")[1].getImage().endsWith("/rss/img/harborTour1.png"));
        tap(main, "Harbor tours on video");
        Activity videos = AppStart.open(AppStart.next(main, 5000));
        assertEquals(VideoGalleryActivity.class, videos.getClass());
        GridView grid = videos.findViewById(R.id.video_gallery_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.video_gallery_thumbnail).performClick();
        Intent youtube = shadowOf(videos).getNextStartedActivity();
        assertEquals(YoutubeFullscreenActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("harborTour1", youtube.getStringExtra("videoId"));
        // a video that is not on YouTube shows its cell, which opens the app's player
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.video_gallery_thumbnail).performClick();
        assertEquals(server.url + "rss/video/walk.mp4", shadowOf(videos).getNextStartedActivity().getStringExtra("videoUrl"));
        // with the config's key the player starts and, once the video is loaded, plays it
        Activity tour = AppStart.open(youtube);
        assertTrue(Screens.settle(() -> Screens.texts(tour).contains("\u25B6 harborTour1"), 5000));
        // the publisher's YouTube settings, fetched from the address that the config gives
        File webSettings = new File(main.getFilesDir(), "Config/config.json");
        assertTrue(Screens.settle(() -> webSettings.length() > 0, 5000));
        assertTrue(Files.readString(webSettings.toPath()).contains(server.url + "rss/img/[videoId].png"));

        // a single video opens its player
        tap(main, "The new ferry on its first run");
        assertEquals(server.url + "rss/video/ferry.mp4", AppStart.next(main, 5000).getStringExtra("videoUrl"));

        // an article's single video plays in the app's player, from the detail page's video icon
        openChannel(main, "Local", "Ferry timetable changes this summer");
        tap(main, "Ferry timetable changes this summer");
        FragmentActivity detail = (FragmentActivity) AppStart.open(AppStart.next(main, 5000));
        int position = detail.getIntent().getIntExtra("position", 0);
        assertTrue(html(detail, position).contains("media-icon-main"));
        WebView web = page(detail, position).getView().findViewById(R.id.detail_webview);
        ((NewsDetailJSInterface) shadowOf(web).getJavascriptInterface("wrapperBridgeAndroid")).onPrimaryMultimediaClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.url + "rss/video/ferry.mp4", player.getStringExtra("videoUrl"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail, Uri.parse(server.url + "rss/video/ferry.mp4"), null),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity video = AppStart.open(player);
        // the system creates the video's surface
        SurfaceView surface = video.findViewById(R.id.activity_video_player_surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(Screens.settle(() -> video.findViewById(R.id.activity_video_player_progressBar).getVisibility() == View.GONE, 5000));
    }

    @After
    public void endProcess() {
        // the menu's screens live for the app's process, which each test starts anew
        LateralMenuDefault.LateralMenuFavorites.setItemFragment(new FavoritesFragment());
    }

    /** The app from its start, on the kiosk chooser. */
    private static Activity start() throws Exception {
        return start("");
    }

    /** The app from its start on a site of the content server, on the kiosk chooser. */
    private static Activity start(String site) throws Exception {
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url + site), 15000));
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
        return main;
    }

    /** Opens a channel from the lateral menu and waits for its synced articles. */
    private static void openChannel(Activity main, String channel, String article) throws InterruptedException {
        Screens.menu(main, channel);
        assertTrue(Screens.settle(() -> Screens.texts(main).contains(article), 15000));
    }

    private static void tap(Activity activity, String text) {
        Screens.tap(activity.getWindow().getDecorView(), text, View.NO_ID);
    }

    /** Whether the background job's service was started since the last look. */
    private static boolean jobStarted() {
        boolean started = false;
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= service.getComponent() != null && service.getComponent().getClassName().equals(UpdateNewsService.class.getName());
        }
        return started;
    }

    private static Article[] articles(Context context, String channelName) {
        ContentResolver resolver = context.getContentResolver();
        for (Channel channel : new ChannelDBDAO(resolver).findAllChannels()) {
            if (channel.getName().equals(channelName)) {
                return new ArticleDAO().findByChannelIdWithOrder(resolver, channel.getId(), "orderNum asc");
            }
        }
        return new Article[0];
    }

    /** The detail page at position, once its article is loaded. */
    private static Fragment page(FragmentActivity detail, int position) throws InterruptedException {
        Fragment[] page = new Fragment[1];
        Screens.settle(() -> {
            for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                if (fragment.getArguments().getInt("position") == position && fragment.getView() != null) {
                    page[0] = fragment;
                }
            }
            return page[0] != null;
        }, 5000);
        return page[0];
    }

    /** The HTML that the detail page at position hands to its WebView. */
    private static String html(FragmentActivity detail, int position) throws InterruptedException {
        WebView web = page(detail, position).getView().findViewById(R.id.detail_webview);
        assertTrue(Screens.settle(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
