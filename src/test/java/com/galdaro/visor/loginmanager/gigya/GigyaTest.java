package com.galdaro.visor.loginmanager.gigya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.LoggedGigyaFragment;
import com.galdaro.visor.loginmanager.LoginTest;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.PListUtils;
import com.gigya.socialize.android.GSAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * With a gigya block in the app's config, the account screen signs in through the
 * sign-in service, which the app's own login then confirms with the content server.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GigyaTest {

    private static final String GIGYA = "<plist version=\"1.0\"><dict><key>gigyaAPIKey</key><string>sample-key</string>"
            + "<key>gigyaServer</key><string>sample.server</string></dict></plist>";

    /** The config that the app reads from its assets, with the block that a Gigya app's config has. */
    @Before
    public void configureGigya() throws Exception {
        LoginTest.appOptions().putConfig("gigya", PListUtils.parsePlist(new ByteArrayInputStream(GIGYA.getBytes(StandardCharsets.UTF_8))).getRootElement());
    }

    /** The config asset as it is, and the sign-in service with no session, as in a new process. */
    @After
    public void endProcess() {
        AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.APPLICATION_RESOURCE);
        GSAPI.getInstance().setSession(null);
        GSAPI.getInstance().setAccountsEventListener(null);
        GSAPI.getInstance().setSocializeEventListener(null);
    }

    @Test
    public void signInShowsTheProfileWhichTheStoredSessionRestoresAndSignOutEnds() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
            Screens.menu(main, "Account");
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Sign in"), 5000));
            EditText[] fields = {null, null, null};
            collectFields(main.findViewById(R.id.content_frame), fields, new int[1]);
            fields[0].setText("bob@example.com");
            fields[1].setText("Bob");
            fields[2].setText("Builder");
            tap(main, "Sign in");

            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Bob Builder"), 10000));
            assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Welcome, Bob."));
            ShadowDialog.getLatestDialog().dismiss();

            // the next start has no session until the stored one is read back
            GSAPI.getInstance().setSession(null);
            Screens.menu(main, "Kiosk");
            Screens.menu(main, "Account");
            assertTrue(Screens.settle(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoggedGigyaFragment, 5000));
            assertTrue(Screens.texts(main).contains("Bob Builder"));

            main.findViewById(R.id.logged_gigya_logout_button).performClick();
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Sign in"), 10000));
            assertEquals(null, GSAPI.getInstance().getSession());
        }
    }

    /** The first text fields under view, in layout order: the sign-in form's. */
    private static void collectFields(View view, EditText[] fields, int[] found) {
        if (view instanceof EditText && found[0] < fields.length) {
            fields[found[0]++] = (EditText) view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFields(((android.view.ViewGroup) view).getChildAt(i), fields, found);
            }
        }
    }

    private static void tap(FragmentActivity main, String text) throws InterruptedException {
        Screens.tap(main.getWindow().getDecorView(), text, View.NO_ID);
        Screens.settle(() -> false, 300);
    }
}
