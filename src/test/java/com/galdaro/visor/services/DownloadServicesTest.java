/*
 * Tests two background jobs against a local content server: the deletion job removes downloaded
 * issues by age, and the update check sets a row's hasupdate to 1 when the served issue differs.
 * Each test either downloads a real issue or inserts download rows straight through the content
 * provider, then writes the preferences the deletion job reads and runs the job itself.
 * Robolectric only queues service starts, so the helpers drain that queue before an action, pick
 * the matching intent after it, and drive the service with that intent.
 */
package com.galdaro.visor.services;

import static com.galdaro.visor.fragments.BookstoreTest.ISSUE;
import static com.galdaro.visor.flowmanager.IssueDownloadTest.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.Screens;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.fragments.BookstoreTest;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.LangUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs: the services that delete old downloads and mark downloads changed on the server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the kiosk's panels decode nine-patch chunks
public class DownloadServicesTest {

    /**
     * One day in milliseconds, 86,400,000, held as a long so that products such as 20 * 365 * DAY,
     * about 630,720,000,000, do not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Removes the kiosks' downloaded issue folders before each test, so files left on disk cannot
     * decide a deletion check.
     */
    @Before
    public void freshInstall() throws IOException {
        FileUtils.deleteDirectory(new File(ResourcesManager.getLocalPath(), "quioscos"));
    }

    @Test
    public void theNextStartDeletesAnIssueOlderThanTheSetting() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            BookstoreTest.downloadedIssue(server);
            // Settings: delete issues 5 days after their publication date.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_key_auto_delete_time_lapse", "5").putString("key_pref_auto_delete_date_type", "1").commit();
            // Drains the queue first, so the deletion start found below is the one the splash
            // issued.
            startedServices();
            AppStart.splash(server.url);
            // handleIntent runs the service's work on the test thread, so the row and folder are
            // already gone when the assertions run.
            Robolectric.buildIntentService(AutoDeleteService.class, started(AutoDeleteService.class)).create().handleIntent();
            assertNull(download(ISSUE));
            assertFalse(new File(ResourcesManager.getLocalPath(), "quioscos/demo/1/20240412/north").exists());
        }
    }

    @Test
    public void theUpdateCheckMarksAnIssueWhoseIssueXmlChanged() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            BookstoreTest.downloadedIssue(server);
            // Has the server serve the changed Issue.xml at the original path; closing the stream
            // at once is enough, since only the request matters.
            new URL(server.url + "publish?path=tpu1/20240412/north/Issue.xml&file=tpu1/20240412/north/Issue-changed.xml").openStream().close();
            runUpdateCheck();
            assertEquals(Integer.valueOf(1), download(ISSUE).getAsInteger("hasupdate"));
            // the kiosk on screen was told, and answered
            assertEquals("A new version of the kiosk is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    /**
     * The runs work on the same rows and add up: at -1 nothing goes; at 5 days by download date
     * "old" (downloaded 10 days back) goes, while "recent" (1 day) stays; at 5 days by publication
     * date "recent" (published 400 days back) goes, and "locked" is still there after all three
     * runs.
     */
    @Test
    public void autoDeleteFollowsTheLapseAndTheDateTypeAndSparesLockedIssues() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            AppStart.splash(server.url);
            long now = System.currentTimeMillis();
            row("old", now - 400 * DAY, now - 10 * DAY, 0, "1", "");
            row("locked", now - 400 * DAY, now - 10 * DAY, 1, "1", "");
            row("recent", now - 400 * DAY, now - DAY, 0, "1", "");

            runAutoDelete("-1", "0"); // never
            assertNotNull(download("old"));
            runAutoDelete("5", "0"); // by download date
            assertNull(download("old"));
            assertNotNull(download("recent"));
            runAutoDelete("5", "1"); // by publication date
            assertNull(download("recent"));
            assertNotNull(download("locked"));
        }
    }

    /**
     * "same" matches the served check, "gone" points at a URL that is not served, and "old" was
     * published about 7,300 days back, so all three keep hasupdate 0; only "changed", with check
     * "0" against the served 1, is marked.
     */
    @Test
    public void theUpdateCheckComparesTheCheckOfRecentIssuesOnly() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000));
            long now = System.currentTimeMillis();
            String issue = server.url + "tpu1/20240412/north/Issue.xml"; // check 1
            row("same", now, now, 0, "1", issue);
            row("gone", now, now, 0, "0", server.url + "tpu1/none.xml");
            row("old", now - 20 * 365 * DAY, now, 0, "0", issue);
            row("changed", now, now, 0, "0", issue);
            runUpdateCheck();
            assertEquals(Integer.valueOf(0), download("same").getAsInteger("hasupdate"));
            assertEquals(Integer.valueOf(0), download("gone").getAsInteger("hasupdate"));
            assertEquals(Integer.valueOf(0), download("old").getAsInteger("hasupdate"));
            assertEquals(Integer.valueOf(1), download("changed").getAsInteger("hasupdate"));
        }
    }

    /** Runs the update check that the kiosk started, on its own worker thread, until it ends. */
    private static void runUpdateCheck() throws InterruptedException {
        Intent intent = started(CheckPubUpdateService.class);
        // create() starts the service's worker thread and onStartCommand posts the intent to it;
        // the service stops itself once its work returns, which the wait watches for up to 15
        // seconds.
        IntentService service = Robolectric.buildIntentService(CheckPubUpdateService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        assertTrue(Screens.settle(() -> shadowOf(service).isStoppedBySelf(), 15000));
    }

    /** Runs the deletion with these settings, as the settings screen starts it. */
    private static void runAutoDelete(String lapse, String dateType) {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are strings, as list preferences store them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_auto_delete_time_lapse", lapse).putString("key_pref_auto_delete_date_type", dateType).commit();
        startedServices();
        AutoDeleteService.startActionDeletePublications(app);
        Robolectric.buildIntentService(AutoDeleteService.class, started(AutoDeleteService.class)).create().handleIntent();
    }

    /** The last start of that service, forgetting the others. */
    private static Intent started(Class<?> service) {
        Intent last = null;
        for (Intent intent : startedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        assertNotNull(last);
        return last;
    }

    private static List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue in
        // start order, and a later call sees only starts made after it.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    /**
     * Inserts one download row with both dates as ISO 8601 text and hasupdate 0, so a test sees
     * only what a job changed; check and url are what the update check compares.
     */
    private static void row(String id, long published, long downloaded, int locked, String check, String url) {
        ContentValues row = new ContentValues();
        row.put("internalId", id);
        row.put("publicationname", id);
        row.put("publicationdate", LangUtils.Date.dateToStringInISO8601(new Date(published)));
        row.put("downloaddate", LangUtils.Date.dateToStringInISO8601(new Date(downloaded)));
        row.put("issuepath", "demo/1/" + id + "/Issue.xml");
        row.put("read", 0);
        row.put("locked", locked);
        row.put("hasupdate", 0);
        row.put("checkdate", check);
        row.put("absoluteissueurl", url);
        VisorApp.getInstance().getContentResolver().insert(DBContract.DownloadEntry.CONTENT_URI, row);
    }
}
