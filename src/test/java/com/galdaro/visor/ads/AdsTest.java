/*
 * Checks the interstitial ads requested from the account site's config when the ad service fills
 * none: no dialog appears and the kiosk chooser stays on screen. One ContentServer serves the
 * whole class, started before the first test and closed after the last, and each test first resets
 * the static interstitial counter to 0. One test pauses and resumes the viewer activity and reads
 * the preferences the request writes. The other repeats Back presses and counts the unfilled
 * requests in the log.
 */
package com.galdaro.visor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.ViewerPlusActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The interstitials of the account site's config, asked for through the ad
 * service stand-in, which fills none: nothing shows and the app goes on.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /**
     * The exact message that log entries are compared against; noFills counts only entries equal
     * to it.
     */
    private static final String NO_FILL = "ERROR_CODE_NO_FILL: The ad request was successful, but no ad was returned due to lack of ad inventory.";
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Each test is a new process, whose interstitial counter starts at 0. */
    @Before
    public void newProcess() throws Exception {
        // The field is static, so set is given null for the instance; without the reset, a count
        // left by an earlier test in the same process would change when a request is made.
        Field count = InterstitialWrapper.class.getDeclaredField("mInterstitialCount");
        count.setAccessible(true);
        count.set(null, 0);
    }

    @Test
    public void backFromTheBackgroundAnInterstitialIsAskedForAndNoneShows() throws Exception {
        // setup runs create, start and resume, so the activity is built from the splash's next
        // intent and is on screen before the test goes on.
        ActivityController<ViewerPlusActivity> controller = Robolectric.buildActivity(ViewerPlusActivity.class,
                AppStart.next(AppStart.splash(server.url + "account/"), 15000)).setup();
        ViewerPlusActivity main = controller.get();
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // Before any trip to the background no request has been made, so no reload time is stored
        // yet.
        assertFalse(preferences.contains("interstitialReloadTime"));

        controller.pause();
        // Two seconds of main-looper time pass while paused, then resume brings the activity back
        // from the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.resume();
        // The condition never holds, so this only lets 500 ms pass for the request and its failure
        // to be handled.
        Screens.settle(() -> false, 500);
        // the ad was asked for, and further ones are held off for an hour
        assertTrue(preferences.contains("interstitialReloadTime"));
        assertFalse(preferences.getBoolean("interstitialReload", true));
        // No dialog of any kind was shown for the unfilled ad.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(Screens.texts(main).contains("Valley Weekly"));
    }

    @Test
    public void backPressesAddTheirWeightAndReachingTheCounterAsksForAnInterstitial() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url + "account/"), 15000));
        // the counter is 3 and a Back weighs 2
        openKioskAndGoBack(main);
        // After one round the weight is 2, below 3, so no request; after the second it is 4,
        // reaching 3, so exactly one unfilled request is logged.
        assertEquals(0, noFills());
        openKioskAndGoBack(main);
        assertEquals(1, noFills());
        assertTrue(Screens.texts(main).contains("Valley Weekly"));
    }

    /**
     * Waits for the chooser, opens the right-hand kiosk, waits for its issue, then presses Back
     * once; the final 300 ms let the Back be handled before the counter is read.
     */
    private static void openKioskAndGoBack(FragmentActivity main) throws InterruptedException {
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
        main.findViewById(R.id.handsetkiosk_fragment_right_cover).performClick();
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Week of 6 April North"), 10000));
        main.onBackPressed();
        Screens.settle(() -> false, 300);
    }

    /** The interstitials that the ad service did not fill. */
    private static long noFills() {
        // Filters the Robolectric log entries under InterstitialWrapper's simple class name and
        // counts those whose message equals NO_FILL exactly.
        return ShadowLog.getLogsForTag(InterstitialWrapper.class.getSimpleName()).stream().filter(log -> NO_FILL.equals(log.msg)).count();
    }
}
