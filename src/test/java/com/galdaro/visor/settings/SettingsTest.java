/*
 * Walks the settings screen as a user does: opens it from the side menu, checks the defaults,
 * picks a value in each list preference through its dialog, and reads the stored values back
 * through the static getters the rest of the app calls. Taps on the plain entries are checked
 * through the activity starts they record, and a second splash start shows that the chosen default
 * kiosk and edition take effect.
 */
package com.galdaro.visor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.Screens;
import com.galdaro.visor.activities.AboutActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.activities.TextSizeActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.fragments.CabeceraFragment;
import com.galdaro.visor.fragments.SettingsEmptyFragment;
import com.galdaro.visor.lateralmenu.LateralMenuItem.LateralMenuDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every setting shows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {

    /**
     * LateralMenuSettings holds its fragment statically; a new empty one keeps the next test from
     * finding this test's settings screen.
     */
    @After
    public void endProcess() {
        // the menu's screens live for the app's process, which each test starts anew
        LateralMenuDefault.LateralMenuSettings.setItemFragment(new SettingsEmptyFragment());
    }

    @Test
    public void eachChoiceIsSavedAndReadWhereTheAppUsesIt() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            View screen = main.getWindow().getDecorView();
            Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000);
            Screens.menu(main, "Settings");
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Automatic deletion"), 5000));
            // each kiosk's default edition shows from the start
            List<String> texts = Screens.texts(main);
            // The slice starts at the "Default kiosk" title and takes it and the five texts after
            // it, in screen order.
            assertEquals(Arrays.asList("Default kiosk", "All", "Harbor Daily", "North", "Valley Weekly", "North"),
                    texts.subList(texts.indexOf("Default kiosk"), texts.indexOf("Default kiosk") + 6));
            // the news are kept until their user sets a storage period
            assertEquals("-1", RssStoragePreference.getPersistentValue(main));

            choose(main, "Automatic deletion", "1 month");
            choose(main, "Date used for deletion", "Publication date");
            choose(main, "Default kiosk", "Harbor Daily");
            choose(main, "Harbor Daily", "South");
            choose(main, "News update", "1 hour");
            choose(main, "News storage", "1 week");
            assertTrue(Screens.texts(main).containsAll(Arrays.asList("Delete issues after: 1 month",
                    "Counted from the publication date", "Update interval: 1 hour", "Storage period: 1 week")));
            // where the auto-delete service, the news update job and the news store read them
            assertTrue(AutoDeletePreference.getPersistentValue(main));
            // "1 month" is stored as "31" and "Publication date" as "1".
            assertEquals("31", DeleteTimeLapsePreference.getPersistentValue(main));
            assertEquals("1", DeleteDateTypePreference.getPersistedPreference(main));
            // Both periods are stored in milliseconds: one hour is 60 × 60 × 1000 = 3,600,000, and
            // one week is 7 × 24 × 3600 × 1000 = 604,800,000.
            assertEquals("3600000", RssSyncPreference.getPersistentValue(main));
            assertEquals("604800000", RssStoragePreference.getPersistentValue(main));

            // Each tap starts an activity that Robolectric only records; getNextStartedActivity
            // takes it off the queue, so each check sees the start made by the tap just before it.
            Screens.tap(screen, "Text size", View.NO_ID);
            assertEquals(TextSizeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            Screens.tap(screen, "Rate this app", View.NO_ID);
            // The rating entry opens a view intent on the store page for the app's package.
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=com.galdaro", store.getDataString());
            Screens.tap(screen, "About this app", View.NO_ID);
            assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // the next start opens the default kiosk, in its default edition
            Intent kiosk = AppStart.next(AppStart.splash(server.url), 15000);
            // The new start hands the main screen the kiosk fragment with publication id "1", and
            // the current edition is "South", as chosen above.
            assertEquals(CabeceraFragment.class.getSimpleName(), kiosk.getStringExtra(SplashActivity.INTENT_EXTRA_REFERRED));
            assertEquals("1", kiosk.getStringExtra("idPub"));
            assertEquals("South", VisorApp.getContext().getCurrentEdc());
        }
    }

    /** Picks a list preference's choice as its user does: a tap on its title, then on the choice. */
    private static void choose(Activity activity, String preference, String choice) throws InterruptedException {
        // The row is found through its android.R.id.title view; the two waits, up to two seconds
        // each, are not asserted, so a dialog that never shows or never closes fails at the next
        // step.
        Screens.tap(activity.getWindow().getDecorView(), preference, android.R.id.title);
        Screens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice, View.NO_ID);
        Screens.settle(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000);
    }
}
