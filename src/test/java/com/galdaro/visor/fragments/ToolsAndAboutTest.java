/*
 * Drives the reader app against a local content server, from the splash screen to the kiosk
 * chooser and into the Tools or Settings screen of the lateral menu. Each test starts its own
 * server in try-with-resources and reaches its screen through start. In Tools, add and delete work
 * the kiosk list, and the tests check which row Reload takes. The other tests cover the database,
 * purchase, HTTP-log and device-info buttons, and the token line that About hides.
 */
package com.galdaro.visor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.lateralmenu.LateralMenuItem.LateralMenuDefault;
import com.galdaro.visor.services.MyFirebaseInstanceIDService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that the whole menu shows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ToolsAndAboutTest {

    @After
    public void endProcess() {
        // the menu's screens live for the app's process, which each test starts anew
        LateralMenuDefault.LateralMenuSettings.setItemFragment(new SettingsEmptyFragment());
        LateralMenuDefault.LateralMenuTools.setItemFragment(new ToolsFragment());
    }

    /**
     * Opens the splash screen for the server's address, waits up to 15 s for the activity it
     * starts and opens that one. It then waits for the chooser to list Harbor Daily, opens the
     * named menu entry, and gives its fragment 200 ms.
     */
    private static Activity start(ContentServer server, String menuItem) throws Exception {
        Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000);
        Screens.menu(main, menuItem);
        Screens.settle(() -> false, 200);
        return main;
    }

    /**
     * Types both fields, taps Add, and waits up to 2 s for the name to show in the list.
     */
    private static void add(Activity main, String name, String url) throws InterruptedException {
        ((EditText) main.findViewById(R.id.tools_kiosk_name_editText)).setText(name);
        ((EditText) main.findViewById(R.id.tools_kiosk_url_editText)).setText(url);
        Screens.tap(main.getWindow().getDecorView(), "Add", View.NO_ID);
        Screens.settle(() -> Screens.texts(main).contains(name), 2000);
    }

    /** Long-presses the kiosk row at the position and taps "Borrar". */
    private static void delete(Activity main, int position) throws InterruptedException {
        ListView kiosks = main.findViewById(R.id.tools_kiosks_listView);
        // Calls the list's long-press listener directly, as a long press would, with the row's
        // view and with the position doubling as the row id; the confirmation dialog follows.
        kiosks.getOnItemLongClickListener().onItemLongClick(kiosks, kiosks.getChildAt(position), position, position);
        Screens.settle(() -> false, 200);
        // The latest dialog is the delete confirmation; its positive button removes the row, and
        // the list gets 200 ms to redraw.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(() -> false, 200);
    }

    @Test
    public void theAppRestartsAgainstAKioskAddedInTools() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = start(server, "Tools");
            View screen = main.getWindow().getDecorView();
            // The list starts with the server's own kiosk, shown by its address.
            assertTrue(Screens.texts(main).contains(server.url));

            ((EditText) main.findViewById(R.id.tools_kiosk_url_editText)).setText("http://localhost");
            Screens.tap(screen, "Add", View.NO_ID);
            assertEquals("¡¡¡Campo nombre o URL vacio!!!", ShadowToast.getTextOfLatestToast());
            String local = server.url.replace("127.0.0.1", "localhost");
            add(main, "local", local.substring(0, local.length() - 1));
            // deleting the marked row leaves none marked: Reload does nothing
            add(main, "gone", server.url);
            // A tap marks the row for Reload; new rows go on top, so "gone" is row 0 when it is
            // deleted.
            Screens.tap(screen, "gone", View.NO_ID);
            delete(main, 0);
            Screens.tap(screen, "Reload", View.NO_ID);
            // No started activity means Reload found no marked row.
            assertNull(shadowOf(main).peekNextStartedActivity());
            Screens.tap(screen, "local", View.NO_ID);
            // a kiosk added on top moves the marked one down, and deleting it moves it back up:
            // Reload without a tap still takes it
            add(main, "mirror", server.url);
            delete(main, 0);
            Screens.tap(screen, "Reload", View.NO_ID);

            // Reload restarts at the splash screen within 2 s, and the chooser it leads to is fed
            // from the local kiosk.
            Intent restart = AppStart.next(main, 2000);
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            Activity chooser = AppStart.open(AppStart.next(AppStart.open(restart), 15000));
            assertTrue(Screens.settle(() -> Screens.texts(chooser).contains("Harbor Daily"), 10000));
            assertEquals(local, VisorApp.getInstance().config.getPayloadBase());
        }
    }

    @Test
    public void aKioskAddedAfterEveryRowIsDeletedIsTheOneReloadTakes() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = start(server, "Tools");
            // Deletes the only row, the server's kiosk, so the list is empty before "again" goes
            // in and is taken untapped.
            delete(main, 0);
            add(main, "again", server.url);
            Screens.tap(main.getWindow().getDecorView(), "Reload", View.NO_ID);
            assertEquals(SplashActivity.class.getName(), AppStart.next(main, 2000).getComponent().getClassName());
        }
    }

    @Test
    public void toolsResetTheDatabaseClearPurchasesSwitchHeaderLoggingAndDescribeTheDevice() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = start(server, "Tools");
            View screen = main.getWindow().getDecorView();

            // A download row with only an id, so the reset has something to remove.
            DBWrapper.insertDownload("101", new ContentValues());
            Screens.tap(screen, "Delete DB", View.NO_ID);
            assertEquals("BBDD borrada", ShadowToast.getTextOfLatestToast());
            try (Cursor downloads = DBWrapper.getDownloadedPubs()) {
                assertEquals(0, downloads.getCount());
            }

            Screens.tap(screen, "Delete purchases", View.NO_ID);
            assertEquals("Compras borradas", ShadowToast.getTextOfLatestToast());

            // The label shows the current state. A tap flips the HTTP client's header-logging
            // property: to debug when turning on, to an empty value when turning off.
            Screens.tap(screen, "HTTP log: off", View.NO_ID);
            assertEquals("debug", System.getProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers"));
            Screens.tap(screen, "HTTP log: on", View.NO_ID);
            assertEquals("", System.getProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers"));
            assertTrue(Screens.texts(main).contains("HTTP log: off"));

            Screens.tap(screen, "Info", View.NO_ID);
            Screens.settle(() -> false, 200);
            AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Información del dispositivo", shadowOf(info).getTitle().toString());
            assertTrue(shadowOf(info).getMessage().toString().startsWith("OS versión : 15\n"));
        }
    }

    @Test
    public void aboutShowsTheVersionTheLegalTextsAndAfter21TapsThePushTokenIds() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity main = start(server, "Settings");
            // Firebase hands the app its token, which the app registers for its RSS and ePaper keys
            Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

            Screens.tap(main.getWindow().getDecorView(), "About this app", View.NO_ID);
            Activity about = AppStart.open(shadowOf(main).getNextStartedActivity());
            // At first there are three lines: the two legal notes and the version.
            assertEquals("[All contents © the publisher. All rights reserved., Reader software © its developer. All rights reserved., "
                    + "Version 3.0.202011131227]", Screens.texts(about).toString());
            // Twenty taps on the version line add nothing; the 21st adds the token line, RSS
            // first, each id 16 hex digits.
            for (int i = 0; i < 20; i++) {
                Screens.tap(about.getWindow().getDecorView(), "Version 3.0.202011131227", View.NO_ID);
            }
            assertEquals(3, Screens.texts(about).size());
            Screens.tap(about.getWindow().getDecorView(), "Version 3.0.202011131227", View.NO_ID);
            String tokens = Screens.texts(about).get(3);
            assertTrue(tokens, tokens.matches("RSS: [0-9a-f]{16}\n ePaper: [0-9a-f]{16}"));
        }
    }
}
