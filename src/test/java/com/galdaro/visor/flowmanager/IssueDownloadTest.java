/*
 * Drives downloads from the kiosk cover pager against a ContentServer started for each test, then
 * checks the files written under ResourcesManager.getLocalPath() and the download's row, read back
 * through the app's content provider. Each test starts with the quioscos folder deleted and,
 * except where running out of space is the point, registers free space first. kiosk1 opens the
 * chooser's left-hand kiosk, find locates the first visible view of a type, and Screens.settle
 * waits for ProgressiveDownload and the progress views to stop. download(key) returns the row with
 * that internalId, or null when there is none.
 */
package com.galdaro.visor.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.loginmanager.LoginTest;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.views.AddonsRowView;
import com.galdaro.visor.views.ProgressWheel;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.views.SingleViewPageExtended;
import com.longevitysoft.android.xml.plist.domain.True;
import com.pdftron.pdf.PDFDoc;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;

/** Job: downloading a free issue, or a supplement, from the kiosk's cover pager. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pager's panels decode nine-patch chunks
public class IssueDownloadTest {

    /** Kiosk "demo" 1, publication 101 (12 April), edition 1 (North); the supplement is dummy 3. */
    private static final String ISSUE = "demo_1_101_1";
    /**
     * Same kiosk and publication as ISSUE, edition 3; its files go to a supplement folder of the
     * same date.
     */
    private static final String SUPPLEMENT = "demo_1_101_3";

    /** The app keeps its files folder in a singleton, which outlives the app of an earlier test. */
    @Before
    public void freshInstall() throws IOException {
        // FileUtils.deleteDirectory returns quietly when the folder does not exist, so the first
        // test starts the same way as later ones.
        FileUtils.deleteDirectory(new File(ResourcesManager.getLocalPath(), "quioscos"));
    }

    @Test
    public void tappingAFreeCoverDownloadsTheIssueWithLockedPagesReadyForReading() throws Exception {
        // Without this, Robolectric reports no space and the download stops at the space check, as
        // the third test shows.
        freeSpace();
        try (ContentServer server = ContentServer.start()) {
            Activity main = kiosk1(server);
            SingleViewPage page = firstPage(main);
            ProgressWheel wheel = page.findViewById(R.id.single_progress_download);
            page.findViewById(R.id.single_cover).performClick();
            // The wheel is already spinning right after the click, before any looper time passes.
            assertTrue(wheel.isSpinning());
            // Both must hold within 15 s: ProgressiveDownload no longer tracks the key, and the
            // wheel has stopped.
            assertTrue(Screens.settle(() -> !ProgressiveDownload.getInstance().isDownloading(ISSUE) && !wheel.isSpinning(), 15000));

            // ISSUE demo_1_101_1 is written to demo/1/20240412/north: the kiosk path, the
            // publication's date and the edition's name in lower case.
            File folder = new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/north");
            for (String name : new String[]{"Issue.xml", "cover.png", "1_thmb.png", "2_thmb.png", "3_thmb.png", "section.png"}) {
                assertTrue(name, new File(folder, name).isFile());
            }
            for (String pdf : new String[]{"1.pdf", "2.pdf", "3.pdf"}) {
                String path = new File(folder, pdf).getPath();
                // initSecurityHandler returning false means the PDF stays locked without a
                // password; the default security then unlocks it, and page 1 must be 300 wide,
                // within 0.1.
                assertFalse(pdf + " opens without the password", new PDFDoc(path).initSecurityHandler());
                assertEquals(300, PDFSecurityFactory.createDefaultSecurity().unlock(path).getPage(1).getPageWidth(), 0.1);
            }
            // No .zip file is left in the issue folder once the download is done.
            assertEquals(0, folder.list((dir, name) -> name.endsWith(".zip")).length);
            // The issue's payload config is kept apart, under recursos, keyed by publication and
            // edition as 101_1.
            assertTrue(new File(ResourcesManager.getLocalPath(), "recursos/demo/1/101_1/issuepayload_plus_android/IPVconfig.plist").isFile());

            ContentValues row = download(ISSUE);
            assertEquals("demo/1/20240412/north/Issue.xml", row.getAsString("issuepath"));
            assertEquals("North", row.getAsString("editionname"));
            assertEquals("demo/1/20240412/north/cover.png", row.getAsString("coverpath"));
            assertEquals("1", row.getAsString("checkdate"));
            // The issue's server address uses the tpu1 path, not the local demo/1 path.
            assertEquals(server.url + "tpu1/20240412/north/Issue.xml", row.getAsString("absoluteissueurl"));
            // read stays 0 until the issue is opened.
            assertEquals(Integer.valueOf(0), row.getAsInteger("read"));

            // Ready for reading: the cover now opens the reader, and the issue counts as read.
            page.findViewById(R.id.single_cover).performClick();
            // The reader gets the password security type as its ordinal; -1 is only the default
            // returned if the extra were absent.
            Intent reader = shadowOf(main).getNextStartedActivity();
            assertEquals(IPVDualPagerActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(PDFSecurityFactory.PDFSecurityType.PDF_PASSWORD.ordinal(), reader.getIntExtra("pdf_security_version", -1));
            // Queried again after the tap, the same row now has read set to 1.
            assertEquals(Integer.valueOf(1), download(ISSUE).getAsInteger("read"));
        }
    }

    @Test
    public void tappingASupplementRowDownloadsTheSupplement() throws Exception {
        freeSpace();
        try (ContentServer server = ContentServer.start()) {
            Activity main = kiosk1(server);
            firstPage(main);
            main.findViewById(R.id.single_addons_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel slides in
            AddonsRowView[] addon = new AddonsRowView[1];
            // A one-element array holds the found row because the lambda cannot assign a local
            // variable; the assignment runs inside the condition each time it is checked.
            assertTrue(Screens.settle(() -> (addon[0] = find(main.getWindow().getDecorView(), AddonsRowView.class)) != null, 10000));
            ListView list = (ListView) addon[0].getParent();
            // The click goes through the ListView with the row's own position, as a user's tap
            // would.
            list.performItemClick(addon[0], list.getPositionForView(addon[0]), 0);
            View progress = addon[0].findViewById(R.id.addons_row_progress);
            // The row's progress view counts as done once it is anything but VISIBLE.
            assertTrue(Screens.settle(() -> !ProgressiveDownload.getInstance().isDownloading(SUPPLEMENT) && progress.getVisibility() != View.VISIBLE, 15000));

            File folder = new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/supplement");
            assertTrue(new File(folder, "Issue.xml").isFile());
            // The supplement's PDF is locked too.
            assertFalse(new PDFDoc(new File(folder, "1.pdf").getPath()).initSecurityHandler());
            ContentValues row = download(SUPPLEMENT);
            assertEquals("Supplement", row.getAsString("editionname"));
            assertEquals("demo/1/20240412/supplement/Issue.xml", row.getAsString("issuepath"));
            // Only the supplement got a row; the issue itself was not downloaded.
            assertNull(download(ISSUE));
        }
    }

    @Test
    public void aDownloadThatCannotStartLeavesTheCoverReadyToTryAgain() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = kiosk1(server);
            SingleViewPage page = firstPage(main);
            ProgressWheel wheel = page.findViewById(R.id.single_progress_download);
            View cover = page.findViewById(R.id.single_cover);

            // No free space: the app says so, and nothing is kept.
            cover.performClick();
            // No free space has been registered yet, so the space check fails: a toast shows
            // text_download_no_space, the cover stays enabled and no row is written.
            assertTrue(Screens.settle(() -> !wheel.isSpinning(), 15000));
            assertEquals(main.getString(R.string.text_download_no_space), ShadowToast.getTextOfLatestToast());
            assertTrue(cover.isEnabled());
            assertNull(download(ISSUE));

            // The issue's Issue.xml gone from the server: the download stops before any page.
            freeSpace();
            // A GET to the server's publish endpoint, sent just by opening the stream; the
            // response body is never read.
            new URL(server.url + "publish?path=tpu1/20240412/north/Issue.xml&file=tpu1/none.xml").openStream().close();
            cover.performClick();
            assertTrue(Screens.settle(() -> !wheel.isSpinning(), 15000));
            assertTrue(cover.isEnabled());
            assertNull(download(ISSUE));
            // No 1.pdf in the issue folder shows that the download stopped before fetching any
            // page.
            assertFalse(new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/north/1.pdf").exists());
        }
    }

    @Test
    public void onThePageWithALoginButtonAnUpdateWithNothingNewGivesTheButtonBack() throws Exception {
        freeSpace();
        // Set before the server and the app start, so the pager builds SingleViewPageExtended
        // pages.
        LoginTest.appOptions().putConfig("showLoginButton", new True());
        try (ContentServer server = ContentServer.start()) {
            Activity main = kiosk1(server);
            SingleViewPage page = firstPage(main);
            assertTrue(page instanceof SingleViewPageExtended);
            ProgressWheel wheel = page.findViewById(R.id.single_progress_download);
            page.findViewById(R.id.single_cover).performClick();
            assertTrue(Screens.settle(() -> !ProgressiveDownload.getInstance().isDownloading(ISSUE) && !wheel.isSpinning(), 15000));

            // The issue is marked for update, while its Issue.xml on the server stays the same.
            DBWrapper.setDownloadHasUpdate(ISSUE);
            // With an update pending, the wheel asks for confirmation; cancelling it must leave
            // the wheel enabled.
            wheel.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
            assertTrue(wheel.isEnabled());
            wheel.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming runs the update; with nothing new on the server, the wheel stops and both
            // the wheel and the cover are enabled again.
            assertTrue(Screens.settle(() -> !wheel.isSpinning() && wheel.isEnabled() && page.findViewById(R.id.single_cover).isEnabled(), 10000));
            // The update writes the Issue.xml it fetched to quioscos/temp/ followed by the key.
            assertTrue(new File(ResourcesManager.getLocalPath(), "quioscos/temp/" + ISSUE + "/Issue.xml").isFile()); // fetched again
        } finally {
            // Runs even when an assertion fails, reloading the configuration at the
            // application-resource level after showLoginButton was changed.
            AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.APPLICATION_RESOURCE);
        }
    }

    /** Robolectric reports no free space unless told; the app's own check stays. */
    private static void freeSpace() {
        // Registers 100000 blocks in total, free and available for the local path; at
        // Robolectric's fixed 4096-byte block size that is about 410 MB.
        ShadowStatFs.registerStats(ResourcesManager.getLocalPath(), 100000, 100000, 100000);
    }

    /** From the app's start, the chooser's first kiosk ("Harbor Daily", free) with its cover pager. */
    private static Activity kiosk1(ContentServer server) throws Exception {
        // Starts from the server's root; in the chooser the left-hand cover is Harbor Daily.
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
        main.findViewById(R.id.handsetkiosk_fragment_left_cover).performClick();
        return main;
    }

    /** The page the pager shows first, the newest publication's, once it is there. */
    private static SingleViewPage firstPage(Activity main) throws InterruptedException {
        SingleViewPage[] page = new SingleViewPage[1];
        // The same one-element holder as for the addon row, filled inside the condition.
        assertTrue(Screens.settle(() -> (page[0] = find(main.getWindow().getDecorView(), SingleViewPage.class)) != null, 10000));
        return page[0];
    }

    /** The first view of that type on screen. */
    private static <T extends View> T find(View view, Class<T> type) {
        // A match needs the type, isShown (the view and all its ancestors visible) and a non-empty
        // visible rectangle on screen, so views clipped wholly out of sight are skipped.
        if (type.isInstance(view) && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return type.cast(view);
        }
        // Depth-first: a view is checked before its children, and the children in order; the
        // instanceof test in the condition skips views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The download's row in the app's database, or null. */
    public static ContentValues download(String key) {
        // Matches internalId against the key as a bound argument; try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = VisorApp.getInstance().getContentResolver().query(DBContract.DownloadEntry.CONTENT_URI,
                null, "internalId=?", new String[]{key}, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            // Copies the columns of the first matching row into a ContentValues, so the cursor can
            // close before the caller reads them.
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        }
    }
}
