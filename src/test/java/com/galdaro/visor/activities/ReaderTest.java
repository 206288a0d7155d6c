package com.galdaro.visor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.BookmarkInfo;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.views.CoverFlow;
import com.galdaro.visor.views.ProgressWheel;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.ViewPagerPageEmpty;
import com.galdaro.visor.views.pageitems.WebLinkView;
import com.galdaro.visor.views.pdfview.IPVScrollView;
import com.pdftron.pdf.PDFDoc;

import it.sephiroth.android.library.widget.HListView;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs: the reader on the sample issue that it downloads from the content server ("Harbor Daily", Thursday 11 April,
 * North): three items of one column each, the first with two pages one below the other.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    public static final String ISSUE = "demo_1_102_1";

    public static ContentServer server;

    /** The reader opened last, to pause and resume it as its user leaves it for another screen and comes back. */
    public static ActivityController<IPVDualPagerActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void aDownloadedIssueOpensOnItsFirstPageThumbnailFirstThenTheUnlockedPdfWithItsItemsOnTop() throws Exception {
        IPVDualPagerActivity reader = open();
        // Pages for both orientations: the reader follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, reader.getRequestedOrientation());
        ViewPagerPage page = shown(reader);
        assertEquals(11, page.getPage().getId().intValue());
        // The PDF is locked on disk and the reader opens it with the install's password.
        String pdf = new File(VisorApp.getContext().getFullPathOutputFolder(), "p11.pdf").getPath();
        assertFalse(new PDFDoc(pdf).initSecurityHandler());
        assertEquals(300, page.getOriginalPDFPageWidth(), 0.1);
        // The page's thumbnail shows at once, the renderer's tiles once they are drawn.
        int x = page.getWidth() / 2, y = page.getHeight() / 2;
        assertEquals(Color.rgb(210, 225, 255), pixel(page, x, y));
        assertTrue(Screens.settle(() -> pixel(page, x, y) == Color.WHITE, 5000));
        // The page's items lie over it: the web link's view, and the page link's icon drawn where it lies.
        assertTrue(page.getChildAt(0) instanceof WebLinkView);
        int[] link = point(page, 80, 45);
        assertEquals(Color.rgb(30, 90, 200), pixel(reader.getWindow().getDecorView(), link[0], link[1]));
    }

    @Test
    public void aPageWhosePdfIsNotThereYetShowsItsNameWhileItWaits() throws Exception {
        IPVDualPagerActivity reader = open();
        // As while the issue's later items still download.
        assertTrue(new File(VisorApp.getContext().getFullPathOutputFolder(), "p31.pdf").delete());
        tap(reader, point(shown(reader), 80, 45));
        ViewPagerPageEmpty waiting = all(reader.reader, ViewPagerPageEmpty.class).get(0);
        assertTrue(waiting.isShown());
        assertTrue(Screens.texts(reader).contains("4"));
    }

    @Test
    public void dragsPageFromItemToItemAndWithinAnItemDownToItsNextPage() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 250, 240, 50, 240);
        assertEquals(21, shown(reader).getPage().getId().intValue());
        assertEquals(2, VisorApp.getContext().getItemId());
        drag(reader, 50, 240, 250, 240);
        assertEquals(11, shown(reader).getPage().getId().intValue());
        drag(reader, 160, 400, 160, 100);
        assertEquals(12, shown(reader).getPage().getId().intValue());
        assertEquals(1, VisorApp.getContext().getItemId());
        assertEquals(1, VisorApp.getContext().getIndexStackPage());
        // Two fingers, the first lifting before the second, which moves on.
        idle(400);
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
        first.x = 150;
        second.x = 160;
        first.y = second.y = 240;
        MotionEvent.PointerCoords[] both = {first, second};
        long t = SystemClock.uptimeMillis();
        touch(reader, t, t, MotionEvent.ACTION_DOWN, first.x, first.y);
        for (MotionEvent event : new MotionEvent[]{
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, new int[]{0, 1}, both, 0, 1, 1, 0, 0, 0, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_POINTER_UP, 2, new int[]{0, 1}, both, 0, 1, 1, 0, 0, 0, 0),
                MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 1, new int[]{1}, new MotionEvent.PointerCoords[]{second}, 0, 1, 1, 0, 0, 0, 0)}) {
            reader.dispatchTouchEvent(event);
        }
        idle(500);
        assertEquals(12, shown(reader).getPage().getId().intValue());
    }

    @Test
    public void aDoubleTapZoomsInAPageThatThenPansUnderADragAndASecondOneZoomsBackOut() throws Exception {
        IPVDualPagerActivity reader = open();
        ViewPagerPage page = shown(reader);
        IPVScrollView scroller = (IPVScrollView) page.getParent();
        float min = page.getZoom();
        // Away from any art link the double tap zooms in as far as it goes, around the finger.
        int[] point = point(page, 150, 390);
        doubleTap(reader, point[0], point[1]);
        assertEquals(page.getZoomMax(), page.getZoom(), 0.1);
        // The horizontal pager leaves the drag to the page, which pans.
        int scrollX = scroller.getScrollX();
        drag(reader, 200, 240, 120, 240);
        assertEquals(11, shown(reader).getPage().getId().intValue());
        assertTrue(scroller.getScrollX() > scrollX);
        doubleTap(reader, 160, 240);
        assertEquals(min, page.getZoom(), 0.001);
    }

    @Test
    public void aDoubleTapOnAnArtLinkZoomsToItsSmallestRegion() throws Exception {
        IPVDualPagerActivity reader = open();
        ViewPagerPage page = shown(reader);
        int[] point = point(page, 80, 160);
        doubleTap(reader, point[0], point[1]);
        // The smaller region, 120 units wide, about fills the screen's width.
        float width = 120 * page.getZoom() * page.getIpadScale(300);
        assertTrue(String.valueOf(width), width > 0.75 * 320 && width <= 320);
    }

    @Test
    public void theNavigatorShowsThumbnailsAndSectionsAndJumpsToTheTappedPage() throws Exception {
        IPVDualPagerActivity reader = open();
        CoverFlow navigator = all(reader.getWindow().getDecorView(), CoverFlow.class).get(0);
        all(reader.reader, ImageButton.class).get(0).performClick();
        idle(600);
        assertTrue(navigator.isCoverFlowOpen());
        List<String> texts = Screens.texts(reader);
        assertTrue(texts.toString(), texts.containsAll(List.of("Front", "Media", "Extras")));
        HListView thumbnails = navigator.findViewById(R.id.coverFlowItems);
        assertEquals(3, thumbnails.getChildCount());
        // Item 1's column lists both its pages; its second one is tapped.
        ListView column = thumbnails.getChildAt(0).findViewById(R.id.listView1);
        assertEquals(2, column.getAdapter().getCount());
        column.performItemClick(column.getChildAt(1), 1, 0);
        idle(600);
        assertFalse(navigator.isCoverFlowOpen());
        assertEquals(12, shown(reader).getPage().getId().intValue());
    }

    @Test
    public void backSavesTheBookmarkAndTheNextOpeningResumesThere() throws Exception {
        IPVDualPagerActivity reader = open();
        drag(reader, 160, 400, 160, 100);
        assertEquals(12, shown(reader).getPage().getId().intValue());
        reader.onBackPressed();
        BookmarkInfo bookmark = SharedPreferencesWrapper.getBookmark(ISSUE);
        assertEquals(1, bookmark.item_id);
        assertEquals(1, bookmark.vertical_page);
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();

        IPVDualPagerActivity again = reopen(lastMain, cover(lastMain, "Thursday 11 April North"));
        assertEquals(12, shown(again).getPage().getId().intValue());
    }

    // ---- from the app's start to the reader

    private static Activity lastMain;

    /**
     * From the app's start: the kiosk chooser's "Harbor Daily", its cover pager's second publication; a tap on the
     * cover downloads the issue and a second tap, once it is ready, opens the reader on it.
     */
    public static IPVDualPagerActivity open() throws Exception {
        FileUtils.deleteDirectory(new File(ResourcesManager.getLocalPath(), "quioscos"));
        ShadowStatFs.registerStats(ResourcesManager.getLocalPath(), 100000, 100000, 100000);
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
        main.findViewById(R.id.handsetkiosk_fragment_left_cover).performClick();
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Thursday 11 April North"), 10000));
        main.findViewById(R.id.single_fordward_btn).performClick();
        SingleViewPage[] page = new SingleViewPage[1];
        assertTrue(Screens.settle(() -> (page[0] = cover(main, "Thursday 11 April North")) != null, 10000));
        page[0].findViewById(R.id.single_cover).performClick();
        // The pager rebuilds its pages as the download goes on.
        assertTrue(Screens.settle(() -> ProgressiveDownload.getInstance().getStateForId(ISSUE) == ProgressiveDownload.DownloadStates.READ
                && (page[0] = cover(main, "Thursday 11 April North")) != null
                && !((ProgressWheel) page[0].findViewById(R.id.single_progress_download)).isSpinning(), 20000));
        lastMain = main;
        return reopen(main, page[0]);
    }

    /** A tap on a downloaded issue's cover opens the reader, which binds the app's media service. */
    public static IPVDualPagerActivity reopen(Activity main, SingleViewPage page) throws Exception {
        page.findViewById(R.id.single_cover).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IPVDualPagerActivity.class.getName(), intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayMediaService.class),
                Robolectric.setupService(PlayMediaService.class).onBind(null));
        controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
        IPVDualPagerActivity reader = controller.get();
        assertTrue(Screens.settle(() -> reader.reader != null && shown(reader) != null, 10000));
        return reader;
    }

    private static SingleViewPage cover(Activity main, String title) {
        for (SingleViewPage page : all(main.getWindow().getDecorView(), SingleViewPage.class)) {
            if (page.isShown() && title.equals(((TextView) page.findViewById(R.id.single_title)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    // ---- what the reader shows

    /** The page on screen. */
    public static ViewPagerPage shown(Activity reader) {
        for (ViewPagerPage page : all(reader.getWindow().getDecorView(), ViewPagerPage.class)) {
            Rect rect = new Rect();
            if (page.isShown() && page.getGlobalVisibleRect(rect) && rect.width() > 100 && rect.height() > 100) {
                return page;
            }
        }
        return null;
    }

    /** Where a point of the page, in the Issue.xml's units, lies in the reader's window. */
    public static int[] point(ViewPagerPage page, int x, int y) {
        int[] location = new int[2];
        page.getLocationInWindow(location);
        float scale = page.getZoom() * page.getIpadScale(page.getPage().getWidth());
        return new int[]{(int) (location[0] + page.getLeftOffset() + x * scale), (int) (location[1] + page.getTopOffset() + y * scale)};
    }

    /** The colour that a view draws at one of its points. */
    public static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    // ---- a finger on the screen

    /** Lets millis pass on the main looper, drawing the screen at each frame as the device does (scrolls and zooms move on at each drawing). */
    public static void idle(long millis) {
        Activity activity = controller != null ? controller.get() : null;
        // Drawing moves the clock on too.
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, end - SystemClock.uptimeMillis())));
            if (activity != null && !activity.isDestroyed()) {
                View decor = activity.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** A finger moves from one point to another over 110 ms, on a screen shown for a moment before it comes down. */
    public static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        idle(400);
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(activity, t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(activity, t, t + 110, MotionEvent.ACTION_UP, x1, y1);
        idle(1000);
    }

    public static void tap(Activity activity, float x, float y) {
        idle(400);
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    public static void tap(Activity activity, int[] point) {
        tap(activity, point[0], point[1]);
    }

    /** Taps the middle of a view. */
    public static void tap(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        tap(activity, location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    public static void doubleTap(Activity activity, float x, float y) {
        idle(400);
        long t = SystemClock.uptimeMillis();
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(activity, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
        idle(1000);
    }

    private static void touch(Activity activity, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
