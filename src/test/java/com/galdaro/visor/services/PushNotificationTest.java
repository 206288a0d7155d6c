/*
 * Delivers messages to the app's messaging service as an intent, reads what the notification
 * manager then holds, fires the notification's pending intent and follows the activities started
 * from it. With a notification part and a click_action link, the tap goes through the splash
 * screen to the article's detail screen. A message with only data shows nothing, and a
 * notification part without a link opens the main viewer with no data.
 */
package com.galdaro.visor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.NewsDetailActivity;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** A tall screen, so that the whole menu shows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PushNotificationTest {

    /** Hands a message to the app's messaging service, as Firebase does, and returns the notifications shown. */
    private static List<Notification> push(Bundle message) throws InterruptedException {
        // The message travels as the intent's extras under the messaging event action;
        // startCommand calls the service's onStartCommand with it.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most two seconds and returns the list either way, so an empty list means no
        // notification was shown.
        Screens.settle(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 2000);
        return shadowOf(manager).getAllNotifications();
    }

    /** The screen that a tap on the notification opens. */
    private static Activity tap(Notification notification) throws Exception {
        // Sending the pending intent records the activity start on the application's shadow, from
        // where it is taken and launched.
        notification.contentIntent.send();
        return AppStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsArticle() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            // as in a new process of the app: the template wrapper of an earlier test outlives it
            WebWrapper.updateInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE,
                    new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/templates").getPath());
            Activity main = AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            Screens.settle(() -> Screens.texts(main).contains("Harbor Daily"), 10000);
            // the news of the channel, so the article is known
            Screens.menu(main, "Local");
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Harbor bridge reopens after repairs"), 15000));

            Bundle notification = new Bundle();
            notification.putString("title", "Harbor bridge");
            notification.putString("body", "Open again after repairs");
            // The link carries an extra campaign query parameter, and the detail screen still
            // resolves it to the article loaded above.
            notification.putString("click_action", server.url + "news/bridge.html?pk_campaign=push");
            Bundle message = new Bundle();
            message.putBundle("notification", notification);
            Notification shown = push(message).get(0);
            // Title and text are shown as the notification part gave them.
            assertEquals("Harbor bridge", shadowOf(shown).getContentTitle().toString());
            assertEquals("Open again after repairs", shadowOf(shown).getContentText().toString());

            // The tap first starts the splash screen; opening that leads, within 15 seconds, to
            // the detail screen for the link.
            Intent splash = AppStart.next(tap(shown), 2000);
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            Intent detail = AppStart.next(AppStart.open(splash), 15000);
            assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
            FragmentActivity article = (FragmentActivity) AppStart.open(detail);
            // The detail web view may appear only after its fragment is attached, hence the wait
            // before the lookup.
            Screens.settle(() -> article.findViewById(R.id.detail_webview) != null, 5000);
            WebView page = article.findViewById(R.id.detail_webview);
            // The article is handed over through loadDataWithBaseURL, so its HTML is read from the
            // shadow's last such call.
            assertTrue(Screens.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000));
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Harbor bridge reopens after repairs</h1>"));
        }
    }

    @Test
    public void onlyANotificationShowsWithoutALinkAndItsTapOpensTheApp() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
            Bundle data = new Bundle();
            data.putString("title", "Tides");
            // A bundle with only data keys and no "notification" part yields no notification at
            // all.
            assertTrue(push(data).isEmpty());

            Bundle notification = new Bundle();
            notification.putString("body", "High tide at noon");
            Bundle message = new Bundle();
            message.putBundle("notification", notification);
            Notification shown = push(message).get(0);
            // With no title in the notification part, the shown title is "Visor".
            assertEquals("Visor", shadowOf(shown).getContentTitle().toString());
            Activity opened = tap(shown);
            assertEquals(ViewerPlusActivity.class, opened.getClass());
            // Without a click_action the opened viewer's intent carries no data URI.
            assertNull(opened.getIntent().getData());
        }
    }
}
