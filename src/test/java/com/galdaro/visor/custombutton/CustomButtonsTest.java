package com.galdaro.visor.custombutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.loginmanager.LoginTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.PaidStore;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The custom buttons of the account site's config, in the lateral menu, open
 * their pages when AccessChecker lets the user in, and show their message when it does not. A
 * tall screen, so that the menu shows every button without scrolling.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CustomButtonsTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void endProcess() throws Exception {
        PaidStore.clear(VisorBillingService.getInstance().queryInventoryAsync());
        LoginTest.forgetLogin();
    }

    @Test
    public void theAutomaticButtonOpensItsPageOnceTheMainScreenShows() throws Exception {
        FragmentActivity main = start();
        Intent page = welcome(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url + "account/welcome.html", page.getStringExtra("uri_web"));
        assertEquals("Welcome", page.getStringExtra("custombuttonlabel"));
    }

    @Test
    public void aButtonWithoutConditionsOpensItsPageAndOneForSubscribersShowsItsMessage() throws Exception {
        FragmentActivity main = startPastWelcome();
        assertEquals(server.url + "account/archive.html", open(main, "Archive"));
        assertEquals("For Valley Weekly subscribers only.", refusal(main, "Subscribers"));
    }

    @Test
    public void subscriptionCodesOfTheLoginAndStoreSubscriptionsMatchingTheArsCodesLetIn() throws Exception {
        FragmentActivity main = startPastWelcome();
        assertEquals("For store subscribers only.", refusal(main, "Store club"));
        // an owned store subscription demo.valley.month falls under demo.valley.*
        PaidStore.own(VisorBillingService.getInstance().queryInventoryAsync(), "demo.valley.month", "20240406", "{}");
        assertEquals(server.url + "account/club.html", open(main, "Store club"));

        assertEquals("For Valley Weekly subscribers only.", refusal(main, "Subscribers"));
        LoginTest.loginOnAccountScreen(main, "alice", "wonderland");
        assertEquals(server.url + "account/subscribers.html", open(main, "Subscribers"));
    }

    /** The main screen of the account site. */
    private static FragmentActivity start() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url + "account/"), 15000));
        assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
        return main;
    }

    /** The main screen of the account site, once the automatic button's page has opened. */
    private static FragmentActivity startPastWelcome() throws Exception {
        FragmentActivity main = start();
        assertEquals("Welcome", welcome(main).getStringExtra("custombuttonlabel"));
        return main;
    }

    /** The page that the automatic button opens, a moment after the main screen shows. */
    private static Intent welcome(FragmentActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the button in the lateral menu and shows the page it opens: its address. */
    private static String open(FragmentActivity main, String button) throws Exception {
        Screens.menu(main, button);
        Intent page = AppStart.next(main, 5000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebView web = AppStart.open(page).findViewById(R.id.weblink_webView);
        assertEquals(page.getStringExtra("uri_web"), shadowOf(web).getLastLoadedUrl());
        return page.getStringExtra("uri_web");
    }

    /** Taps the button in the lateral menu: the message that refuses it. */
    private static String refusal(FragmentActivity main, String button) throws InterruptedException {
        Screens.menu(main, button);
        String message = LoginTest.alert(main).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        return message;
    }
}
