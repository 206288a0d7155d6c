/*
 * End-to-end Robolectric tests of the downloads screen, each run against a local content server
 * opened with try-with-resources so it closes even when an assertion fails. Most tests first call
 * downloadedIssue, which starts the app from its splash, taps the free cover and waits until the
 * progressive download and its wheel have stopped. Then downloads opens the screen through the
 * lateral menu and waits for a filled grid. The tests read the rows' text views, the adapter's
 * cursor, dialogs through ShadowDialog, and the stored row through the download helper. The
 * @Before and @After clear the files folder and the menu's fragment so one test's state cannot
 * reach the next.
 */
package com.galdaro.visor.fragments;

import static com.galdaro.visor.flowmanager.IssueDownloadTest.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.lateralmenu.LateralMenuItem.LateralMenuDefault;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.views.ProgressWheel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job: the downloads screen, reached from the lateral menu after a free issue is downloaded. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the kiosk's panels decode nine-patch chunks
public class BookstoreTest {

    /** Kiosk "demo" 1, publication 101 (12 April), edition 1 (North). */
    public static final String ISSUE = "demo_1_101_1";

    /** The app keeps its files folder in a singleton, beyond an earlier test's app. */
    @Before
    public void freshInstall() throws IOException {
        // Removes the kiosk files an earlier test downloaded under the shared local path.
        // FileUtils.deleteDirectory returns quietly when the folder is absent, so a first run does
        // not fail here.
        FileUtils.deleteDirectory(new File(ResourcesManager.getLocalPath(), "quioscos"));
    }

    /** The menu's screens live for the app's process, which each test starts anew. */
    @After
    public void endProcess() {
        // Putting a new BookstoreFragment into the menu item drops the one this test used, with
        // its grid, order and filter, so the next test's downloads screen is built from scratch.
        LateralMenuDefault.LateralMenuDownloads.setItemFragment(new BookstoreFragment());
    }

    @Test
    public void aDownloadedIssueShowsAndIsSortedLockedAndDeleted() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = downloadedIssue(server);
            // with automatic deletion on, each issue shows its lock
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_key_auto_delete_time_lapse", "5").commit();
            // The preference is committed before the screen opens, so the rows are bound with
            // automatic deletion already on.
            GridView grid = downloads(main);
            View row = grid.getChildAt(0);
            ImageView cover = row.findViewById(R.id.coverIV);
            // settle polls the condition for up to 5000 ms and returns whether it became true. The
            // cover counts as loaded only once it is both shown and holding a drawable.
            assertTrue(Screens.settle(() -> cover.isShown() && cover.getDrawable() != null, 5000));
            assertEquals("Friday 12 April", text(row, R.id.pubnameTV));
            // The edition row puts the edition name above the publication's day and month,
            // separated by a newline.
            assertEquals("North\n12 April", text(row, R.id.edicionTV));

            // The sort menu item opens the order dialog, and getLatestDialog returns the most
            // recently shown one.
            shadowOf(main).clickMenuItem(R.id.bookstore_sort_item);
            Dialog order = ShadowDialog.getLatestDialog();
            assertEquals("Publication, Z to A", text(order.getWindow().getDecorView(), R.id.dialog_bookstore_order_pub_type_za_radioButton));
            order.findViewById(R.id.dialog_bookstore_order_pub_type_za_radioButton).performClick();
            order.findViewById(R.id.dialog_bookstore_order_accept_textView).performClick();
            assertFalse(order.isShowing());
            // Accepting stores the choice as the enum's ordinal, so the ordinal is what the
            // preference holds.
            assertEquals(BookstoreFragment.BookstoreOrder.PUBLICATION_TYPE_ZA.ordinal(), SharedPreferencesWrapper.getBookstoreOrder());
            // With a single downloaded issue the grid still has exactly one row after the reorder.
            assertTrue(Screens.settle(() -> grid.getChildCount() == 1, 5000));

            // Keeps the cursor shown before the lock tap, so that the later check can tell when
            // the adapter has been given a new cursor, that is, when the list was queried again.
            Cursor shown = ((CursorAdapter) grid.getAdapter()).getCursor();
            grid.getChildAt(0).findViewById(R.id.indelible).performClick();
            // download reads the issue's row back from the database, so this checks the stored
            // flag, not just the icon.
            assertEquals(Integer.valueOf(1), download(ISSUE).getAsInteger("locked"));
            assertTrue(Screens.settle(() -> ((CursorAdapter) grid.getAdapter()).getCursor() != shown, 5000)); // reloaded
            // lockIcon reports which drawable resource the lock image was created from.
            assertEquals(R.drawable.menu_bookstore_indelible_yes, lockIcon(grid));
            // a row's own URI with a selection changes that row alone: there is no row 999
            ContentValues read = new ContentValues();
            read.put("read", 1);
            // The selection on its own would match the downloaded issue. The count of 0 shows that
            // the id in the URI still limits the update.
            assertEquals(0, main.getContentResolver().update(DBContract.DownloadEntry.buildDownloadUri("999"), read, "internalId=?", new String[]{ISSUE}));

            // the same day's supplement, downloaded before, keeps its pages when the issue goes
            File supplement = new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/supplement/1.pdf");
            // A minimal file with a PDF header sits in a sibling folder under the same date folder
            // as the north edition's pages.
            FileUtils.writeStringToFile(supplement, "%PDF-", "UTF-8");
            // Calling the long-click listener directly puts row 0 into selection mode, and the
            // action bar then shows the "1 item selected" count.
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("1 item selected"), 2000));
            Screens.tap(main.getWindow().getDecorView(), "Delete", View.NO_ID);
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("You have no downloaded issues."), 5000));
            assertNull(download(ISSUE));
            // The edition's folder is removed, while the supplement file under the same date
            // survives the delete.
            assertFalse(new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/north").exists());
            assertTrue(supplement.isFile());
        }
    }

    @Test
    public void anIssueOpensInTheReaderAndAChangedOneIsOfferedForUpdateAndDownloadedAgain() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = downloadedIssue(server);
            // The server puts out a new Issue.xml, and the update check marks the issue.
            new URL(server.url + "publish?path=tpu1/20240412/north/Issue.xml&file=tpu1/20240412/north/Issue-changed.xml").openStream().close();
            // Sets the update flag directly instead of waiting for the app's own check.
            DBWrapper.setDownloadHasUpdate(ISSUE);
            GridView grid = downloads(main);

            // The update is offered, and taken: the issue is downloaded again.
            File page = new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/north/1.pdf");
            // The page is deleted first, so that page.isFile below can only pass if the repeated
            // download wrote it again. The assertion also confirms that the first download left
            // the file in place.
            assertTrue(page.delete());
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals("A new version of this issue is available.", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // All three must hold within 15000 ms: the stored checkdate reads "2", the page file
            // is back, and no download is running for the issue.
            assertTrue(Screens.settle(() -> "2".equals(download(ISSUE).getAsString("checkdate")) && page.isFile()
                    && !ProgressiveDownload.getInstance().isDownloading(ISSUE), 15000));
            assertEquals(Integer.valueOf(0), download(ISSUE).getAsInteger("hasupdate"));

            // Back on the downloads screen, a tap opens it in the reader.
            Screens.menu(main, "Favorites");
            assertTrue(Screens.settle(() -> main.findViewById(R.id.kiosko_list) == null, 2000));
            grid = downloads(main);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // getNextStartedActivity returns the intent Robolectric recorded for the reader
            // launch.
            Intent reader = shadowOf(main).getNextStartedActivity();
            assertEquals(IPVDualPagerActivity.class.getName(), reader.getComponent().getClassName());
            assertTrue(reader.getBooleanExtra("comeFromBookstore", false));
            // The flow's output path is the issue's folder relative to the kiosk root, the same
            // folder the first test deletes.
            assertEquals("demo/1/20240412/north/", VisorApp.getManager().getCurrentContext().getOutputPath());
            // The read flag is set asynchronously after opening, so it is polled rather than
            // checked once.
            assertTrue(Screens.settle(() -> download(ISSUE).getAsInteger("read") == 1, 5000));
        }
    }

    @Test
    public void theSixOrdersAndTheDateFilterWhichHoldsOnReturnFromTheBackground() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            // Builds the activity through an ActivityController instead of AppStart.open, so the
            // test can pause and resume it later.
            ActivityController<ViewerPlusActivity> controller = Robolectric.buildActivity(ViewerPlusActivity.class,
                    AppStart.next(AppStart.splash(server.url), 15000)).setup();
            Activity main = controller.get();
            // Three rows are inserted straight through the content resolver, with no files behind
            // them. Their publication and download dates differ, so each order gives a distinct
            // sequence.
            row("Alpha", "2024-04-12", "2024-05-02");
            row("Bravo", "2024-04-10", "2024-05-03");
            row("Charlie", "2024-04-11", "2024-05-01");
            GridView grid = downloads(main);
            shadowOf(main).clickMenuItem(R.id.bookstore_sort_item);
            Dialog order = ShadowDialog.getLatestDialog();
            int[] buttons = {R.id.dialog_bookstore_order_pub_type_az_radioButton, R.id.dialog_bookstore_order_pub_type_za_radioButton,
                    R.id.dialog_bookstore_order_pub_date_new_old_radioButton, R.id.dialog_bookstore_order_pub_date_old_new_radioButton,
                    R.id.dialog_bookstore_order_download_date_new_old_radioButton, R.id.dialog_bookstore_order_download_date_old_new_radioButton};
            // The expected names follow the button order. For example, publication date newest
            // first gives Alpha (12th), Charlie (11th), Bravo (10th). Download date newest first
            // gives Bravo (3 May), Alpha (2 May), Charlie (1 May).
            String[] orders = {"Alpha Bravo Charlie", "Charlie Bravo Alpha", "Alpha Charlie Bravo", "Bravo Charlie Alpha",
                    "Bravo Alpha Charlie", "Charlie Alpha Bravo"};
            for (int i = 0; i < buttons.length; i++) {
                // Each radio click reorders the grid without pressing accept, and the dialog stays
                // open for the next button.
                order.findViewById(buttons[i]).performClick();
                // The lambda needs an effectively final copy of the loop index.
                int expected = i;
                assertTrue(orders[i], Screens.settle(() -> orders[expected].equals(names(grid)), 5000));
            }

            shadowOf(main).clickMenuItem(R.id.bookstore_calendar_item);
            Dialog calendar = ShadowDialog.getLatestDialog();
            calendar.findViewById(R.id.switch_find_publication_date).performClick();
            ((DatePicker) calendar.findViewById(R.id.picker_find_date)).updateDate(2024, 3, 11);
            calendar.findViewById(R.id.dialog_bookstore_order_accept_textView).performClick();
            assertTrue(Screens.settle(() -> "Charlie".equals(names(grid)), 5000));

            // the app goes to the background and comes back to the same list
            controller.pause();
            // Runs the main looper's clock for 2 s while the activity is paused, letting anything
            // posted for that time run before the resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            controller.resume();
            assertTrue(Screens.settle(() -> "Charlie".equals(names(grid)), 5000));
        }
    }

    @Test
    public void underALocaleWithItsOwnDigitsTheDateFilterFindsADownloadedIssue() throws Exception {
        // Arabic (Egypt) writes dates in its own digits unless the app fixes the format's locale
        Locale locale = Locale.getDefault();
        // The previous default locale is restored in finally, so later tests do not run under
        // Arabic digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try (ContentServer server = ContentServer.start()) {
            Activity main = downloadedIssue(server);
            GridView grid = downloads(main);
            shadowOf(main).clickMenuItem(R.id.bookstore_calendar_item);
            Dialog calendar = ShadowDialog.getLatestDialog();
            calendar.findViewById(R.id.switch_find_publication_date).performClick();
            ((DatePicker) calendar.findViewById(R.id.picker_find_date)).updateDate(2024, 3, 12);
            Cursor shown = ((CursorAdapter) grid.getAdapter()).getCursor();
            calendar.findViewById(R.id.dialog_bookstore_order_accept_textView).performClick();
            // Waiting for a new cursor ensures the count below is read from the filtered query,
            // not from the list shown before.
            assertTrue(Screens.settle(() -> ((CursorAdapter) grid.getAdapter()).getCursor() != shown, 5000));
            assertEquals(1, ((CursorAdapter) grid.getAdapter()).getCursor().getCount());
            // the stored date stays ISO 8601, which the automatic deletion's SQL reads
            assertEquals("2024-04-12T00:00:00.000Z", download(ISSUE).getAsString("publicationdate"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** From the app's start, kiosk 1's newest issue downloaded by a tap on its free cover. */
    public static Activity downloadedIssue(ContentServer server) throws Exception {
        // Registers 100000 total, free and available blocks for the local path, so any free-space
        // check made through StatFs finds room for the download.
        ShadowStatFs.registerStats(ResourcesManager.getLocalPath(), 100000, 100000, 100000);
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
        // The left cover of the chooser opens kiosk 1.
        main.findViewById(R.id.handsetkiosk_fragment_left_cover).performClick();
        assertTrue(Screens.settle(() -> main.findViewById(R.id.single_cover) != null && main.findViewById(R.id.single_cover).isShown(), 10000));
        // The wheel is fetched before the tap so that the wait can require it to have stopped
        // spinning.
        ProgressWheel wheel = main.findViewById(R.id.single_progress_download);
        main.findViewById(R.id.single_cover).performClick();
        assertTrue(Screens.settle(() -> !ProgressiveDownload.getInstance().isDownloading(ISSUE) && !wheel.isSpinning(), 15000));
        return main;
    }

    /** The downloads screen, opened from the lateral menu, with its grid filled. */
    private static GridView downloads(Activity main) throws InterruptedException {
        Screens.menu(main, "Downloads");
        // Waits until the grid exists and has at least one laid-out child, so callers can read
        // getChildAt(0) at once. A screen with no rows would time out here.
        assertTrue(Screens.settle(() -> main.findViewById(R.id.kiosko_list) != null
                && ((GridView) main.findViewById(R.id.kiosko_list)).getChildCount() > 0, 5000));
        return main.findViewById(R.id.kiosko_list);
    }

    private static void row(String name, String published, String downloaded) {
        ContentValues row = new ContentValues();
        // The ids and names are what names reads back. Dates use the same ISO 8601 form with a
        // zero time as the stored issue in the Arabic-locale test.
        row.put("internalId", "demo_1_" + name);
        row.put("publicationname", name);
        row.put("publicationdate", published + "T00:00:00.000Z");
        row.put("downloaddate", downloaded + "T00:00:00.000Z");
        row.put("read", 0);
        row.put("locked", 0);
        row.put("hasupdate", 0);
        VisorApp.getInstance().getContentResolver().insert(DBContract.DownloadEntry.CONTENT_URI, row);
    }

    /**
     * Joins the publication names of the children the grid has laid out, in screen order, with
     * single spaces. For example: "Alpha Bravo Charlie".
     */
    private static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.pubnameTV));
        }
        return String.join(" ", names);
    }

    private static String text(View root, int id) {
        // Expects the view to exist and be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int lockIcon(GridView grid) {
        // getCreatedFromResId on the drawable's shadow gives the resource id the lock image was
        // inflated from.
        return shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.indelible)).getDrawable()).getCreatedFromResId();
    }
}
