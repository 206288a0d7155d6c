package com.galdaro.mas.android.library.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.fragments.SettingsEmptyFragment;
import com.galdaro.visor.lateralmenu.LateralMenuItem.LateralMenuDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** A tall screen, so that the whole menu shows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MASClientTest {

    @Before
    public void newProcess() {
        // the MAS client lives for the app's process, which each test starts anew
        ReflectionHelpers.setStaticField(MASClient.class, "instance", null);
    }

    @After
    public void endProcess() {
        LateralMenuDefault.LateralMenuSettings.setItemFragment(new SettingsEmptyFragment());
    }

    /** The settings screen of the app pointed at server. */
    private static Activity settings(ContentServer server) throws Exception {
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000);
        Screens.menu(main, "Settings");
        Screens.settle(() -> Screens.texts(main).contains("Push notifications"), 5000);
        return main;
    }

    /** Opens the notification preferences from the settings; the options and whether each is checked, once shown. */
    private static Map<String, Boolean> notificationPreferences(Activity main) throws InterruptedException {
        Screens.tap(main.getWindow().getDecorView(), "Push notifications", android.R.id.title);
        Screens.settle(() -> main.findViewById(R.id.fragment_pushnotifications_list).isShown()
                || main.findViewById(R.id.fragment_pushnotifications_textView).isShown(), 5000);
        Map<String, Boolean> options = new HashMap<>();
        ViewGroup list = main.findViewById(R.id.fragment_pushnotifications_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null) {
                options.put(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString(), box.isChecked());
            }
        }
        return options;
    }

    /** The MAS event lines that the content server's event sink logged. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(ContentServer.PROJECT, "target/content-server.log").toPath())) {
                if (line.startsWith("MAS event ")) {
                    events.add(line);
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return events;
    }

    @Test
    public void theClientStartsWithTheAppAndSendsTheNotificationPreferencesSaved() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = settings(server);
            // a location reply, here without a fix, ends the sender's wait for a position
            ((MASClient) MASClient.MAS()).getSender().onLocationChanged(null);

            // every option the user has not seen yet starts checked
            Map<String, Boolean> shown = notificationPreferences(main);
            assertEquals(Map.of("Football", true, "Sailing", true, "Harbor", true), shown);
            assertTrue(Screens.texts(main).containsAll(Arrays.asList("Sports", "Local news", "Regattas in the bay")));
            Screens.tap(main.getWindow().getDecorView(), "Football", View.NO_ID);
            // ten taps on the list show the device id; five on it switch no service in this build
            for (int i = 0; i < 10; i++) {
                main.findViewById(R.id.fragment_pushnotifications_list).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
            View deviceId = main.findViewById(R.id.deviceIdTextMASDebug);
            assertTrue(Screens.settle(deviceId::isShown, 10000));
            for (int i = 0; i < 5; i++) {
                deviceId.performClick();
            }
            assertFalse(main.findViewById(R.id.debugMASButton).isShown());
            main.onBackPressed();

            // the device, the session start and the preferences, each a line with its event id
            assertTrue(Screens.settle(() -> events().size() == 3, 15000));
            List<String> events = events();
            assertTrue(events.get(0), events.get(0).startsWith("MAS event 1: ") && events.get(0).contains("|robolectric|robolectric|Android|15|"));
            assertTrue(events.get(1).startsWith("MAS event 2: "));
            assertTrue(events.get(2).startsWith("MAS event 21: "));
            String[] saved = events.get(2).split("\\|");
            assertEquals("7", saved[saved.length - 2]);
            assertEquals(new HashSet<>(Arrays.asList("12", "21")), new HashSet<>(Arrays.asList(saved[saved.length - 1].split(","))));

            assertEquals(Map.of("Football", false, "Sailing", true, "Harbor", true), notificationPreferences(main));
        }
    }

    @Test
    public void aVisitThatCannotLoadTheOptionsLeavesTheNextOnesWorkingAndKeepsTheSavedChoices() throws Exception {
        Activity main;
        try (ContentServer server = ContentServer.start()) {
            main = settings(server);
            // the survey that the list names is withdrawn, so its options answer 404, twice, then put back
            new URL(server.url + "publish?path=mas/survey_7.json&file=mas/none.json").openStream().close();
            for (int visit = 0; visit < 2; visit++) {
                assertTrue(notificationPreferences(main).isEmpty());
                main.onBackPressed();
            }
            new URL(server.url + "publish?path=mas/survey_7.json&file=mas/survey_7.json").openStream().close();
            assertEquals(3, notificationPreferences(main).size());
            Screens.tap(main.getWindow().getDecorView(), "Football", View.NO_ID);
            main.onBackPressed();
        }
        // the server is gone: the options can't be loaded
        assertTrue(notificationPreferences(main).isEmpty());
        assertTrue(Screens.texts(main).contains("Notifications could not be loaded"));
        main.onBackPressed();

        // offline, the options come from the copy kept on the device
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Map.of("Football", false, "Sailing", true, "Harbor", true), notificationPreferences(main));
    }
}
