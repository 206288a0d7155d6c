/*
 * Robolectric tests of the publications a kiosk shows once chosen, run against a local content
 * server whose site path selects the configuration served. start launches the app from its splash
 * screen. open waits for the chooser, taps a cover and returns the single view's pager once the
 * first title appears. The tests cover the paging buttons, the phone's edition and supplements
 * panels, the large-screen grid and edition dialog, and the web chooser driven through its
 * JavaScript bridge. Text is read through Screens.texts and colours through pixel. Two tests swap
 * the default uncaught exception handler to collect crashes from any thread and restore it in
 * finally.
 */
package com.galdaro.visor.fragments;

import static com.galdaro.visor.activities.ReaderTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.views.ImageSashView;
import com.galdaro.visor.web.MulticabeceraJSInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A kiosk chosen in the chooser shows its publications. NATIVE graphics, so that
 * the payload's compiled nine-patches decode with their chunks as on a device.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicationsTest {

    private static final String LARGE_SCREEN = "sw800dp-w1280dp-h800dp-land";

    @After
    public void endProcess() {
        // the weekly flag lives for the app's process, which each test starts anew
        SingleViewFragment.isWeekly = false;
    }

    /** The main screen of the app pointed at the content server's site. */
    private static FragmentActivity start(ContentServer server, String site) throws Exception {
        // The site path ("", "weekly/" or "weeklygrid/") is appended to the server's URL, so each
        // test picks the configuration the server answers with.
        return (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url + site), 15000));
    }

    /** Lets the clock run, so that animations end. */
    private static void pass(long millis) {
        // idleFor advances the main looper's clock by the given time and runs every task and
        // animation frame due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean shows(FragmentActivity activity, String text) {
        return Screens.texts(activity).contains(text);
    }

    /** Opens a kiosk from the chooser's list and waits for its first publication. */
    private static ViewPager open(FragmentActivity main, int cover, String firstTitle) throws Exception {
        // "Harbor Daily" appearing shows that the chooser has loaded before a cover is tapped.
        assertTrue(Screens.settle(() -> shows(main, "Harbor Daily"), 10000));
        main.findViewById(cover).performClick();
        assertTrue(Screens.settle(() -> shows(main, firstTitle), 10000));
        return main.findViewById(R.id.single_viewpager);
    }

    @Test
    public void aKioskFromTheListShowsItsCoversPageByPageAndLoadsTheNextPageAtTheEnd() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "");
            assertTrue(Screens.settle(() -> shows(main, "12 Apr 2024"), 10000));
            assertTrue(shows(main, "6 Apr 2024"));
            assertTrue(((ImageSashView) main.findViewById(R.id.handsetkiosk_fragment_left_cover)).isShowingBand());
            ImageSashView valley = main.findViewById(R.id.handsetkiosk_fragment_right_cover);
            assertFalse(valley.isShowingBand());
            int[] corner = new int[2];
            valley.getLocationInWindow(corner);
            View screen = main.getWindow().getDecorView();
            // Samples the colour 4 px inside the right edge and 10 px below the top of the right
            // cover, in window coordinates, while the chooser is still showing.
            int chooser = pixel(screen, corner[0] + valley.getWidth() - 4, corner[1] + 10);

            ViewPager pager = open(main, R.id.handsetkiosk_fragment_left_cover, "Friday 12 April North");
            // the kiosk's covers hide the chooser's
            assertNotEquals(chooser, pixel(screen, corner[0] + valley.getWidth() - 4, corner[1] + 10));
            View backward = main.findViewById(R.id.single_backward_btn);
            View forward = main.findViewById(R.id.single_fordward_btn);
            assertTrue(shows(main, "Thursday 11 April North"));
            assertFalse(Screens.texts(main).contains(" Solo por suscripción"));
            // On the first page the backward button is hidden and the forward button is shown.
            assertEquals(View.GONE, backward.getVisibility());
            assertEquals(View.VISIBLE, forward.getVisibility());

            forward.performClick();
            assertTrue(Screens.settle(() -> shows(main, "Wednesday 10 April North"), 10000));
            assertEquals(1, pager.getCurrentItem());
            // After the first step forward the pager sits on item 1 and its adapter holds 3
            // covers.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(View.VISIBLE, backward.getVisibility());
            assertEquals(View.VISIBLE, forward.getVisibility());

            backward.performClick();
            // A condition that is never true makes settle just wait the full 200 ms, letting the
            // page change finish.
            Screens.settle(() -> false, 200);
            assertEquals(0, pager.getCurrentItem());
            assertEquals(View.GONE, backward.getVisibility());
        }
    }

    @Test
    public void thePhonePanelsChooseTheEditionAndListTheSupplements() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "");
            open(main, R.id.handsetkiosk_fragment_left_cover, "Friday 12 April North");

            View editionsPanel = main.findViewById(R.id.weekly_editions_panel);
            main.findViewById(R.id.single_edition_button).performClick();
            pass(400);
            // A translation of 0 after 400 ms of clock means the editions panel has slid fully
            // into view.
            assertEquals(0, editionsPanel.getTranslationX(), 0);
            ListView editions = main.findViewById(R.id.editions_list_view);
            // The row is found by its tag, the edition name, and its position comes from the list
            // itself.
            View south = editions.findViewWithTag("South");
            editions.performItemClick(south, editions.getPositionForView(south), 0);
            pass(400);
            assertTrue(Screens.settle(() -> shows(main, "Friday 12 April South"), 5000));
            assertTrue(shows(main, "Thursday 11 April South"));
            // A positive translation shows the panel slid back out after the choice.
            assertTrue(editionsPanel.getTranslationX() > 0);
            // the chosen edition is kept in the saved state of the flow
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            // A serialization round trip of the flow context checks that it can be saved and that
            // it still carries the chosen edition.
            new ObjectOutputStream(saved).writeObject(VisorApp.getContext());
            Object restored = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
            assertEquals("South", ((FlowContext) restored).getCurrentEdc());

            View addonsButton = main.findViewById(R.id.single_addons_button);
            // The supplements button becomes enabled only once the supplements are known, so the
            // test waits for it.
            assertTrue(Screens.settle(addonsButton::isEnabled, 5000));
            addonsButton.performClick();
            pass(400);
            assertEquals(0, main.findViewById(R.id.single_addons_panel).getTranslationX(), 0);
            assertEquals(1, ((ViewPager) main.findViewById(R.id.single_addons_pager)).getAdapter().getCount());
            assertTrue(shows(main, "Supplement"));

            // the rows and pages leave the bookstore's observers with the window
            main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
            // mBookstoreObservable is read by reflection. No observer may remain once the decor
            // view is removed and every row and page is detached.
            assertEquals(0, ((Observable) ReflectionHelpers.getField(VisorApp.getManager(), "mBookstoreObservable")).countObservers());
        }
    }

    @Test
    @Config(qualifiers = LARGE_SCREEN)
    public void aLargeScreenChoosesFromAGridAndTheEditionInADialog() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "");
            assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 10000));
            AdapterView<?> grid = main.findViewById(R.id.fragment_multicabecera_kiosk);
            // Position 1 is the grid's second cell, the Valley Weekly kiosk.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertTrue(Screens.settle(() -> shows(main, "Week of 6 April North"), 10000));
            // The subscription label is matched with its leading space, as the app renders it.
            assertTrue(Screens.settle(() -> shows(main, " Solo por suscripción"), 5000));

            main.findViewById(R.id.single_edition_button).performClick();
            // Waits 200 ms so that the edition dialog is shown before it is fetched.
            Screens.settle(() -> false, 200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView editions = dialog.getListView();
            assertEquals("North", editions.getItemAtPosition(0));
            assertEquals("South", editions.getItemAtPosition(1));
            editions.performItemClick(editions.getChildAt(1), 1, 1);
            assertTrue(Screens.settle(() -> shows(main, "Week of 6 April South"), 5000));
            assertFalse(dialog.isShowing());
            // The chosen edition is saved as the default for the kiosk whose id the test names.
            assertEquals("South", SharedPreferencesWrapper.getEditionByDefault("demo2"));
        }
    }

    @Test
    @Config(qualifiers = LARGE_SCREEN)
    public void theWeeklyViewFromTheGridHidesTheChooser() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "weeklygrid/");
            assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 10000));
            AdapterView<?> grid = main.findViewById(R.id.fragment_multicabecera_kiosk);
            Rect cell = new Rect();
            grid.getChildAt(0).getGlobalVisibleRect(cell);
            View screen = main.getWindow().getDecorView();
            // Records the colour at the centre of the first cell before the weekly view opens.
            int cover = pixel(screen, cell.centerX(), cell.centerY());

            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertTrue(Screens.settle(() -> shows(main, "Week of 6 April North"), 10000));
            // Draws the whole window into a bitmap, then requires that no pixel inside the first
            // cell keeps the recorded cover colour, showing that the weekly view covers the
            // chooser.
            Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(drawn));
            for (int x = cell.left; x < cell.right; x++) {
                for (int y = cell.top; y < cell.bottom; y++) {
                    assertNotEquals(cover, drawn.getPixel(x, y));
                }
            }
        }
    }

    @Test
    @Config(qualifiers = LARGE_SCREEN)
    public void theWebChooserOpensTheWeeklyViewWhenTheConfigSaysSo() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads would otherwise escape the test. The handler records them
        // in a list that is safe to append to from any thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "weekly/");
            ShadowWebView web = openWebChooser(main);
            // The chooser's HTML is the data last passed to loadDataWithBaseURL.
            String page = web.getLastLoadDataWithBaseURL().data;
            assertTrue(page.contains("Harbor Daily (free)"));
            // The "<" right after the name shows that this kiosk's label carries no "(free)"
            // suffix.
            assertTrue(page.contains("Valley Weekly<"));

            ((MulticabeceraJSInterface) web.getJavascriptInterface("wrapperBridgeAndroid")).jsHandler("openTPU", "{\"id\":\"2\"}");
            assertTrue(Screens.settle(() -> shows(main, "Week of 6 April North"), 10000));
            // the strip of earlier editions, filled up with the next page at once
            assertTrue(Screens.settle(() -> shows(main, "2024-03-23"), 10000));
            assertTrue(shows(main, "2024-04-06"));
            assertTrue(shows(main, "2024-03-30"));

            // the main pager's last cover asks for the third page, which the strip shows too
            ViewPager pager = main.findViewById(R.id.single_viewpager);
            // Moving to the pager's last cover is what should trigger the load of the next page.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            assertTrue(Screens.settle(() -> shows(main, "2024-03-16"), 10000));
            // An empty list means no thread crashed while the pages loaded.
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void theWeeklyConfigOnAPhoneLoadsTheNextPageWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = start(server, "weekly/");
            ((MulticabeceraJSInterface) openWebChooser(main).getJavascriptInterface("wrapperBridgeAndroid")).jsHandler("openTPU", "{\"id\":\"2\"}");
            assertTrue(Screens.settle(() -> shows(main, "Week of 30 March North"), 10000));
            // On a phone the forward button pages on, and this must load the next week without an
            // uncaught exception.
            main.findViewById(R.id.single_fordward_btn).performClick();
            assertTrue(Screens.settle(() -> shows(main, "Week of 23 March North"), 10000));
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private static ShadowWebView openWebChooser(FragmentActivity main) throws InterruptedException {
        // Waits until the web chooser exists and has been given its HTML, so callers can read the
        // page and its bridge at once.
        assertTrue(Screens.settle(() -> main.findViewById(R.id.fragment_multicabecera_webview_kiosk) != null
                && shadowOf((WebView) main.findViewById(R.id.fragment_multicabecera_webview_kiosk)).getLastLoadDataWithBaseURL() != null, 10000));
        return shadowOf((WebView) main.findViewById(R.id.fragment_multicabecera_webview_kiosk));
    }
}
