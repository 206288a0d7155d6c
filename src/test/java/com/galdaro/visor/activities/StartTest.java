/*
 * Starts the app's splash against a fresh ContentServer, takes the intent it leads to within 15 s
 * and checks that its referral extra names the kiosk chooser fragment. It then opens that intent's
 * activity, waits up to 10 s for one kiosk's name and checks that the other's shows too.
 */
package com.galdaro.visor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.Screens;
import com.galdaro.visor.fragments.MultiCabeceraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsIntoTheKioskChooserWithTheServersKiosks() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Intent next = AppStart.next(AppStart.splash(server.url), 15000);
            assertEquals(MultiCabeceraFragment.class.getSimpleName(), next.getStringExtra(SplashActivity.INTENT_EXTRA_REFERRED));

            Activity main = AppStart.open(next);
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
            assertTrue(Screens.texts(main).contains("Harbor Daily"));
        }
    }
}
