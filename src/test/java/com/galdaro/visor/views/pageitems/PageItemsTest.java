package com.galdaro.visor.views.pageitems;

import static com.galdaro.visor.activities.ReaderTest.all;
import static com.galdaro.visor.activities.ReaderTest.controller;
import static com.galdaro.visor.activities.ReaderTest.drag;
import static com.galdaro.visor.activities.ReaderTest.idle;
import static com.galdaro.visor.activities.ReaderTest.open;
import static com.galdaro.visor.activities.ReaderTest.pixel;
import static com.galdaro.visor.activities.ReaderTest.point;
import static com.galdaro.visor.activities.ReaderTest.shown;
import static com.galdaro.visor.activities.ReaderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.IPVSlideShowFullScreen;
import com.galdaro.visor.activities.ReaderTest;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.views.CustomViewPager;
import com.galdaro.visor.views.PlaybakControlsView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.audio.AudioView;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetView16;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;
import com.galdaro.visor.views.pageitems.video.VideoView14;
import com.galdaro.visor.xml.objects.Article;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs: each kind of page item of the sample issue, on the page that holds it, doing its job. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageItemsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReaderTest.server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderTest.server.close();
    }

    @Test
    public void linksOpenTheWebPageTheArticleAndGoToTheirPages() throws Exception {
        IPVDualPagerActivity reader = open();
        ViewPagerPage page = shown(reader);

        tap(reader, all(page, WebLinkView.class).get(0));
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ReaderTest.server.url + "tpu1/20240411/reader/1/story.html", web.getStringExtra("uri_web"));
        back();

        tap(reader, point(page, 200, 300));
        Intent art = shadowOf(reader).getNextStartedActivity();
        assertEquals("file://" + VisorApp.getContext().getFullPathOutputFolder() + "story.html", art.getStringExtra("uri_web"));
        assertTrue(art.getBooleanExtra("fromartLink", false));
        // The link's article is the one its idart names, not its own id.
        assertEquals(7, ((Article) art.getParcelableArrayExtra("artlink")[0]).getArtId());
        back();

        tap(reader, point(page, 80, 45));
        assertEquals(31, shown(reader).getPage().getId().intValue());
        // The media page's link goes to the front's second page, one below its first.
        drag(reader, 50, 240, 250, 240);
        assertEquals(21, shown(reader).getPage().getId().intValue());
        tap(reader, point(shown(reader), 80, 360));
        assertEquals(12, shown(reader).getPage().getId().intValue());
    }

    @Test
    public void theSlideshowPlaysSwipesAndOpensFullScreenWhereATapClosesIt() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 250, 240, 50, 240);
        IPVSlideShowView slideshow = all(shown(reader), IPVSlideShowView.class).get(0);
        CustomViewPager slides = all(slideshow, CustomViewPager.class).get(0);
        idle(500);
        // Half a second after the page came, then every second and a half, round and round.
        int slide = slides.getCurrentItem();
        assertTrue(slide > 0);
        idle(1500);
        assertEquals(slide + 1, slides.getCurrentItem());
        assertEquals((slide + 1) % 2, slideshow.getCurrentSlide());
        // A swipe stops it and moves on by hand.
        drag(reader, 250, 80, 60, 80);
        assertEquals(slide + 2, slides.getCurrentItem());
        idle(3000);
        assertEquals(slide + 2, slides.getCurrentItem());

        tap(reader, slideshow);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(IPVSlideShowFullScreen.class.getName(), intent.getComponent().getClassName());
        Activity full = Robolectric.buildActivity(IPVSlideShowFullScreen.class, intent).setup().get();
        IPVSlideShowView fullView = all(full.getWindow().getDecorView(), IPVSlideShowView.class).get(0);
        assertEquals(slideshow.getCurrentSlide(), fullView.getCurrentSlide());
        tap(full, fullView);
        assertTrue(full.isFinishing());
    }

    @Test
    public void theAudioPlaysWithItsControlsWhichCloseAtItsEnd() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 250, 240, 50, 240);
        // Half a second of silence.
        String path = VisorApp.getContext().getFullPathOutputFolder() + "silence.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        tap(reader, all(shown(reader), AudioView.class).get(0));
        assertTrue(IPVDualPagerActivity.mMediaService.isPlaying());
        PlaybakControlsView controls = all(reader.reader, PlaybakControlsView.class).get(0);
        assertTrue(controls.isShown());
        idle(1000);
        assertFalse(IPVDualPagerActivity.mMediaService.isPlaying());
        assertFalse(controls.isShown());
    }

    @Test
    public void theVideoPlaysInThePageWithItsControllerGoesOnFullScreenAndEndsOnItsPoster() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 250, 240, 50, 240);
        // The video item's clip is the half second of silent sound.
        String path = VisorApp.getContext().getFullPathOutputFolder() + "silence.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reader, Uri.parse(path), null), new ShadowMediaPlayer.MediaInfo(500, 0));
        VideoView14 video = all(shown(reader), VideoView14.class).get(0);
        tap(reader, video);
        assertTrue(IPVDualPagerActivity.mMediaService.isPlaying());
        VideoControllerView bar = all(video, VideoControllerView.class).get(0);
        assertTrue(bar.isShown() && bar.isEnabled());

        // The controller's button hands the playing video to the full screen player.
        bar.findViewById(R.id.video_controller_fullscreen_img).performClick();
        assertFalse(IPVDualPagerActivity.mMediaService.isPlaying());
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(VideoPlayerFullScreen14.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<VideoPlayerFullScreen14> full = Robolectric.buildActivity(VideoPlayerFullScreen14.class, started.intent).setup();
        TextureView texture = full.get().findViewById(R.id.activity_video_player_fullscreen_14_textureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle(100);
        assertTrue(IPVDualPagerActivity.mMediaService.isPlaying());

        // Back in the page, the video plays on there.
        full.get().onBackPressed();
        full.pause();
        shadowOf(reader).receiveResult(started.intent, shadowOf(full.get()).getResultCode(), shadowOf(full.get()).getResultIntent());
        full.stop().destroy();
        assertTrue(IPVDualPagerActivity.mMediaService.isPlaying());

        // At its end the video shows its poster again, over the whole item.
        idle(1000);
        assertFalse(IPVDualPagerActivity.mMediaService.isPlaying());
        assertEquals(Color.rgb(40, 40, 40), pixel(video, 10, video.getHeight() - 10));
    }

    @Test
    public void theHtmlWidgetLoadsItsPage() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 250, 240, 50, 240);
        View widget = all(shown(reader), HtmWidgetView16.class).get(0);
        tap(reader, widget);
        WebView web = all(widget, WebView.class).get(0);
        assertTrue(web.isShown());
        assertEquals("file://" + VisorApp.getContext().getFullPathOutputFolder() + "widget.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theEmbeddedImagePansUnderADragThatThePagerLeavesToIt() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 160, 400, 160, 100);
        ViewPagerPage page = shown(reader);
        assertEquals(12, page.getPage().getId().intValue());
        // The frame shows the image's left half, in blue; a drag brings its right half, in orange.
        int[] edge = point(page, 270, 120);
        assertEquals(Color.rgb(120, 160, 220), screen(reader, edge));
        int[] middle = point(page, 150, 120);
        drag(reader, middle[0], middle[1], middle[0] - 120, middle[1]);
        assertEquals(12, shown(reader).getPage().getId().intValue());
        assertEquals(Color.rgb(220, 160, 120), screen(reader, edge));
    }

    @Test
    public void aButtonTogglesItsTargetAndAGroupShowsTheTargetOfItsTappedButtonOnly() throws Exception {
        IPVDualPagerActivity reader = open();
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPage page = shown(reader);
        assertEquals(31, page.getPage().getId().intValue());
        int[] target = point(page, 170, 90);
        int[] groupTarget = point(page, 80, 200);
        // The group's default button shows its target from the start.
        assertEquals(Color.rgb(0, 200, 200), screen(reader, groupTarget));
        int orange = Color.rgb(250, 120, 30);
        assertNotEquals(orange, screen(reader, target));

        tap(reader, point(page, 150, 35));
        assertEquals(orange, screen(reader, target));
        tap(reader, point(page, 150, 35));
        assertNotEquals(orange, screen(reader, target));

        tap(reader, point(page, 130, 155));
        assertEquals(Color.rgb(200, 0, 200), screen(reader, groupTarget));
    }

    @Test
    public void aLayerObjectShowsHidesOnATapOnThePageAndMovesUnderTheFinger() throws Exception {
        IPVDualPagerActivity reader = open();
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPage page = shown(reader);
        int[] layer = point(page, 60, 50);
        int blue = Color.rgb(40, 120, 220);
        assertEquals(blue, screen(reader, layer));
        tap(reader, point(page, 150, 300));
        assertNotEquals(blue, screen(reader, layer));
        tap(reader, point(page, 150, 300));
        assertEquals(blue, screen(reader, layer));

        drag(reader, layer[0], layer[1], layer[0], layer[1] + 60);
        assertEquals(31, shown(reader).getPage().getId().intValue());
        assertNotEquals(blue, screen(reader, layer));
        assertEquals(blue, screen(reader, new int[]{layer[0], layer[1] + 60}));
    }

    @Test
    public void theThreeSixtyViewTurnsByItselfUntilATapAndUnderADrag() throws Exception {
        IPVDualPagerActivity reader = open();
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPage page = shown(reader);
        int[] view = point(page, 240, 180);
        int first = screen(reader, view);
        idle(200);
        int next = screen(reader, view);
        assertTrue(first != next);
        tap(reader, view);
        int paused = screen(reader, view);
        idle(600);
        assertEquals(paused, screen(reader, view));
        drag(reader, view[0] - 30, view[1], view[0] + 30, view[1]);
        assertTrue(paused != screen(reader, view));
    }

    @Test
    public void theStripAtTheFootOfThePageSlidesUpUnderTheFinger() throws Exception {
        IPVDualPagerActivity reader = open();
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPage page = shown(reader);
        int[] edge = point(page, 150, 390);
        int[] above = point(page, 150, 350);
        int yellow = Color.rgb(250, 200, 40);
        assertEquals(yellow, screen(reader, edge));
        assertNotEquals(yellow, screen(reader, above));
        drag(reader, edge[0], edge[1], edge[0], edge[1] - 60);
        assertEquals(31, shown(reader).getPage().getId().intValue());
        assertEquals(yellow, screen(reader, above));
    }

    @Test
    @Config(qualifiers = "land")
    public void theStripAtTheTopOfThePageSlidesInByItself() throws Exception {
        IPVDualPagerActivity reader = open();
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPage page = shown(reader);
        // In landscape the page fills the screen's height: this horizontal strip stands at the foot
        // of its vertical range from the start.
        idle(3000);
        assertEquals(Color.rgb(250, 200, 40), screen(reader, point(page, 250, 7)));
    }

    /** The colour that the reader shows at a point of its window. */
    private static int screen(Activity activity, int[] point) {
        return pixel(activity.getWindow().getDecorView(), point[0], point[1]);
    }

    /** The user comes back to the reader from the screen that it opened. */
    private static void back() {
        controller.pause().resume();
    }
}
