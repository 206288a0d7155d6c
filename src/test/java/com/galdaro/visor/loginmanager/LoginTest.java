/*
 * Checks login, logout and session restore against one content server, which a class-wide setup
 * starts and stops. Login is reached through the buy dialog of a locked issue, the account screen,
 * a promo code and the config's HTML login page. Tests judge the outcome by the alert text, by
 * whether Valley Weekly's issues show the subscription-only label, and by the stored cookies and
 * the login manager's state. After each test the manager singleton is dropped by reflection, so
 * the next start builds a new one and must restore any stored session. Config and server changes
 * are undone in finally blocks.
 */
package com.galdaro.visor.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.web.LoginJSInterface;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.True;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Login with user and password against the content server's entitlements
 * service, from the app's start; its output codes unlock Valley Weekly, whose issues carry the
 * product code VALLEY. NATIVE graphics, so that the payload's compiled nine-patches decode with
 * their chunks as on a device.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * Label on issues the user may not open; seeing it means the issue is locked.
     */
    private static final String LOCKED = " Solo por suscripción";
    /**
     * Shared by all tests; a test that changes what it publishes puts it back.
     */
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
        forgetLogin();
    }

    /** Each test is a process of its own, whose login manager goes with it. */
    public static void forgetLogin() throws Exception {
        // Nulling the private static mInstance makes the next LoginManager.getInstance() build a
        // fresh manager.
        Field instance = LoginManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aSampleUserLogsInFromTheBuyDialogAndTheKioskUnlocksTheIssues() throws Exception {
        FragmentActivity main = start("");
        openValley(main);
        assertTrue(Screens.settle(() -> shows(main, LOCKED), 5000));

        // The view is kept to check afterwards that the dialog closed.
        View dialog = loginInBuyDialog(main, "alice", "wonderland");
        assertEquals("Welcome, Alice.\nEnjoy Valley Weekly.", alert(main).getText().toString());
        // the login takes the user back to the kiosk chooser, where Valley Weekly is now open
        assertFalse(dialog.isShown());
        openValley(main);
        Screens.settle(() -> false, 2000);
        assertFalse(shows(main, LOCKED));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        FragmentActivity main = start("");
        openValley(main);
        View dialog = loginInBuyDialog(main, "alice", "queen");
        assertEquals("Wrong user or password.", alert(main).getText().toString());
        // After a failure the dialog stays open on its login tab and the issue stays locked.
        assertTrue(dialog.isShown());
        assertTrue(Screens.texts(dialog).contains("Log in"));
        assertTrue(shows(main, LOCKED));
    }

    @Test
    public void logoutFromTheAccountScreenLocksTheIssuesAgainAndKeepsOnlyTheDeviceCookie() throws Exception {
        FragmentActivity main = start("");
        loginOnAccountScreen(main, "alice", "wonderland");
        // A login stores two cookies: ISAPIEPUSR, which outlives the logout below, and the session
        // cookie VISORSESSION.
        assertTrue(cookies().containsAll(List.of("ISAPIEPUSR", "VISORSESSION")));
        // the cookies go back to the host that set them, and to no other
        assertTrue(sentCookies("127.0.0.1").contains("VISORSESSION"));
        // Same port under the name localhost: no Cookie header was sent at all.
        assertEquals("null", sentCookies("localhost"));

        Screens.menu(main, "Account");
        assertTrue(Screens.settle(() -> shows(main, "alice") && shows(main, "Log out"), 5000));
        assertTrue(shows(main, "Welcome, Alice.\nEnjoy Valley Weekly."));
        assertNotEquals(Color.WHITE, ((TextView) main.findViewById(R.id.login_user_textview)).getCurrentTextColor());
        tap(main, "Log out");
        assertTrue(Screens.settle(() -> shows(main, "Log in") && !shows(main, "alice"), 10000));
        // After logout only ISAPIEPUSR remains, and it alone goes back to its host.
        assertEquals(Set.of("ISAPIEPUSR"), cookies());
        assertTrue(sentCookies("127.0.0.1").startsWith("ISAPIEPUSR="));

        Screens.menu(main, "Kiosk");
        openValley(main);
        assertTrue(Screens.settle(() -> shows(main, LOCKED), 5000));

        // another user, whose password holds a character that a query string gives a meaning to
        loginOnAccountScreen(main, "carol", "rock&roll");
        Screens.menu(main, "Account");
        assertTrue(Screens.settle(() -> shows(main, "carol") && shows(main, "Log out"), 5000));
    }

    @Test
    public void aLogoutWhileALoginIsUnderWayReportsAnErrorAndTheLoginEnds() throws Exception {
        FragmentActivity main = start("");
        Screens.menu(main, "Account");
        assertTrue(Screens.settle(() -> main.findViewById(R.id.login_user_edittext) != null, 5000));
        ((TextView) main.findViewById(R.id.login_user_edittext)).setText("alice");
        ((TextView) main.findViewById(R.id.login_pass_edittext)).setText("wonderland");
        LoginManager manager = LoginManager.getInstance();
        List<Object> results = new ArrayList<>();
        synchronized (ShadowPausedSystemClock.class) { // the login waits in its pause after the device's registration
            main.findViewById(R.id.login_button_login).performClick();
            // Waits for the manager to have no current login, then logs out while the login is
            // held up.
            assertTrue(Screens.settle(() -> manager.getCurrentLogin() == null, 5000));
            manager.logoutSync((observable, data) -> results.add(data));
        }
        // The logout's observer got exactly one result, HTTP_ERROR; once the lock is released, the
        // held-up login still completes.
        assertEquals(List.of(LoginManager.HTTP_ERROR), results);
        assertTrue(Screens.settle(manager::isLogged, 10000));
    }

    @Test
    public void aPromoCodeAloneUnlocksItsProductsAndItsSessionLogsInAgainAtTheNextStart() throws Exception {
        // The site path account/ on the server; a promo code alone, with no user, unlocks Valley
        // Weekly.
        FragmentActivity main = start("account/");
        Screens.menu(main, "Account");
        assertTrue(Screens.settle(() -> main.findViewById(R.id.text_promo_code) != null, 5000));
        ((TextView) main.findViewById(R.id.text_promo_code)).setText("VALLEY2024");
        main.findViewById(R.id.login_button_promocode).performClick();
        assertEquals("Your code gives you Valley Weekly.", alert(main).getText().toString());

        openValley(main);
        Screens.settle(() -> false, 2000);
        assertFalse(shows(main, LOCKED));

        // Drops the manager and starts again on the same site; the promo code's session must
        // unlock the issues with no input.
        forgetLogin();
        shadowOf(main).clearNextStartedActivities(); // the page of the site's automatic button
        FragmentActivity next = start("account/");
        openValley(next);
        Screens.settle(() -> false, 2000);
        assertFalse(shows(next, LOCKED));
    }

    @Test
    public void theStoredSessionLogsInAgainAtTheNextStart() throws Exception {
        // Logs in once, then starts as a new process would.
        loginOnAccountScreen(start(""), "alice", "wonderland");

        forgetLogin();
        FragmentActivity main = start("");
        openValley(main);
        Screens.settle(() -> false, 3000);
        assertFalse(shows(main, LOCKED));
        assertTrue(LoginManager.getInstance().isLogged());
    }

    @Test
    public void backFromTheBackgroundAnEndedSubscriptionLogsOutAndAsksForALogin() throws Exception {
        // A controller lets the test pause and resume the activity; it is built from the intent
        // the splash screen starts.
        ActivityController<ViewerPlusActivity> controller = Robolectric.buildActivity(ViewerPlusActivity.class,
                AppStart.next(AppStart.splash(server.url), 15000)).setup();
        ViewerPlusActivity main = controller.get();
        loginOnAccountScreen(main, "alice", "wonderland");
        openValley(main);
        // From here the server answers with the user file whose subscription has ended; finally
        // restores the normal file.
        publish("login/users-ended.json");
        try {
            controller.pause();
            // Lets the pause handling run; it stores in the default preferences when the app went
            // to the background.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // half an hour in the background, on the wall clock that the app reads
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
            long backgroundSince = preferences.getLong("pref_time_user_went_background", 0);
            assertTrue(backgroundSince > 0);
            // Moves that time 31 minutes back, past the half hour, without waiting on a clock.
            preferences.edit().putLong("pref_time_user_went_background", backgroundSince - Duration.ofMinutes(31).toMillis()).commit();
            // On resume, the server's ended-subscription message shows as a toast, a login dialog
            // appears under the tag loadingDialog, and the issues lock.
            controller.resume();
            assertTrue(Screens.settle(() -> "Your subscription has ended.".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("loadingDialog") instanceof DialogLoginFragment);
            assertTrue(Screens.settle(() -> shows(main, LOCKED), 5000));
        } finally {
            publish("login/users.json");
        }
    }

    @Test
    public void theHtmlLoginOfTheConfigLogsInAndOutThroughItsPage() throws Exception {
        // Adds customLogin = true to the options to turn on the HTML login; finally reloads the
        // config at the application-resource level to undo it.
        appOptions().putConfig("customLogin", new True());
        try {
            FragmentActivity main = start("");
            Screens.menu(main, "Account");
            WebView page = main.findViewById(R.id.webView);
            assertTrue(Screens.settle(() -> loaded(page).contains("placeholder=\"Password\""), 5000));
            // Calls the bridge as the page's script would, passing the credentials as a JSON
            // string.
            bridge(page).jsHandler("onLogin", "{\"user\":\"alice\",\"password\":\"wonderland\"}");
            assertEquals("Welcome, Alice.\nEnjoy Valley Weekly.", alert(main).getText().toString());
            assertTrue(Screens.settle(() -> loaded(page).contains("<p>alice</p>"), 5000));

            bridge(page).jsHandler("onLogout", "{}");
            assertTrue(Screens.settle(() -> loaded(page).contains("placeholder=\"Password\""), 10000));
            assertFalse(LoginManager.getInstance().isLogged());
        } finally {
            AppConfig.getInstance().loadPayloadInLevel(ResourceResolver.Level.APPLICATION_RESOURCE);
        }
    }

    /** The options of the config that the app reads from its assets, to be changed by a test. */
    public static Dict appOptions() throws Exception {
        // Reads AppConfig's private compacter and returns the options dict of its common source at
        // the application-resource level. Tests change that dict before starting the app and undo
        // it by reloading the payload at that level.
        Field compacter = AppConfig.class.getDeclaredField("mConfigCompacter");
        compacter.setAccessible(true);
        return (Dict) ((ConfigCompacter) compacter.get(AppConfig.getInstance()))
                .getSourceForLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.APPLICATION_RESOURCE).getConfigurationObject("options");
    }

    /** The page that the web view was handed last. */
    private static String loaded(WebView page) {
        // Empty until the view has been handed data, so contains checks just fail until a page
        // arrives.
        return shadowOf(page).getLastLoadDataWithBaseURL() != null ? shadowOf(page).getLastLoadDataWithBaseURL().data : "";
    }

    /** What the page's script calls. */
    private static LoginJSInterface bridge(WebView page) {
        return (LoginJSInterface) shadowOf(page).getJavascriptInterface("wrapperBridgeAndroid");
    }

    /** The app from its start on the site of the content server, at the kiosk chooser. */
    private static FragmentActivity start(String site) throws Exception {
        // site is appended to the server's address, so "account/" starts the app at the server's
        // account/ path.
        FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url + site), 15000));
        assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 10000));
        return main;
    }

    private static void openValley(FragmentActivity main) throws InterruptedException {
        assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 10000));
        // The right cover opens Valley Weekly's issue list, which is ready once its first issue
        // title shows.
        main.findViewById(R.id.handsetkiosk_fragment_right_cover).performClick();
        assertTrue(Screens.settle(() -> shows(main, "Week of 6 April North"), 10000));
    }

    /** Taps the cover of the issue, then logs in on the buy dialog's login tab. */
    private static View loginInBuyDialog(FragmentActivity main, String user, String password) throws InterruptedException {
        assertTrue(Screens.settle(() -> shows(main, LOCKED), 5000));
        // The cover of a locked issue opens the billing dialog fragment; the test then works in
        // that dialog's own window, where the Log in tab is matched by its title id.
        main.findViewById(R.id.single_cover).performClick();
        assertTrue(Screens.settle(() -> main.getSupportFragmentManager().findFragmentByTag("DialogBillingFragment") != null, 5000));
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogBillingFragment")).getDialog().getWindow().getDecorView();
        Screens.tap(dialog, "Log in", android.R.id.title);
        Screens.settle(() -> false, 200);
        ((TextView) dialog.findViewById(R.id.login_user_edittext)).setText(user);
        ((TextView) dialog.findViewById(R.id.login_pass_edittext)).setText(password);
        // Returns without waiting for the answer; callers read it through alert.
        dialog.findViewById(R.id.login_button_login).performClick();
        return dialog;
    }

    /** Logs in on the account screen of the lateral menu, back to the kiosk chooser. */
    public static void loginOnAccountScreen(FragmentActivity main, String user, String password) throws InterruptedException {
        Screens.menu(main, "Account");
        assertTrue(Screens.settle(() -> main.findViewById(R.id.login_user_edittext) != null, 5000));
        ((TextView) main.findViewById(R.id.login_user_edittext)).setText(user);
        ((TextView) main.findViewById(R.id.login_pass_edittext)).setText(password);
        main.findViewById(R.id.login_button_login).performClick();
        // Called only to wait for the login's alert; its text is not checked here.
        alert(main);
        assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 5000));
    }

    /** The message of the alert that shows, once it shows. */
    public static TextView alert(FragmentActivity main) throws InterruptedException {
        // Waits up to 10 s for the latest dialog to be showing and to have a message view.
        assertTrue(Screens.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000));
        Dialog alert = ShadowDialog.getLatestDialog();
        return alert.findViewById(android.R.id.message);
    }

    private static boolean shows(FragmentActivity activity, String text) {
        return Screens.texts(activity).contains(text);
    }

    private static void tap(FragmentActivity main, String text) throws InterruptedException {
        Screens.tap(main.getWindow().getDecorView(), text, View.NO_ID);
        // 300 ms for the tap's effects to show.
        Screens.settle(() -> false, 300);
    }

    /** The Cookie header that the app's loader sends to a server on this machine named by host. */
    private static String sentCookies(String host) throws Exception {
        // A second HTTP server on a port the system picks. Between calls only the host name in the
        // URL changes, so the result shows which host names the cookie store sends to.
        HttpServer other = HttpServer.create(new InetSocketAddress(0), 0);
        // One-slot array, so the handler running on the server's thread can hand the header back.
        String[] sent = new String[1];
        other.createContext("/", exchange -> {
            sent[0] = exchange.getRequestHeaders().getFirst("Cookie");
            // Status 200 with length -1: headers only, no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        try {
            // The app's own loader fetches into a new temp directory, so its cookie handling
            // decides the header.
            new HTTPResourceLoader().getFileFromPathAndSave("http://" + host + ":" + other.getAddress().getPort() + "/page", Files.createTempDirectory("page").toFile());
        } finally {
            // stop(0) shuts down with no grace period, even if the fetch throws.
            other.stop(0);
        }
        // A missing header becomes the text "null".
        return String.valueOf(sent[0]);
    }

    /** The names of the stored cookies. */
    private static Set<String> cookies() {
        // A sorted set holds each name once and compares equal to Set.of in any order.
        Set<String> names = new TreeSet<>();
        for (HttpCookie cookie : VisorApp.getInstance().getCookieStore().getCookies()) {
            names.add(cookie.getName());
        }
        return names;
    }

    private static void publish(String file) throws Exception {
        // Asks the server to serve the given file at login/users.json; opening and closing the
        // stream just sends the request, and file goes into the query unencoded.
        new URL(server.url + "publish?path=login/users.json&file=" + file).openStream().close();
    }
}
