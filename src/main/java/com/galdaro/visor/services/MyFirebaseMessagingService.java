/*
 * Turns incoming FCM messages into system notifications. onMessageReceived chooses between two
 * paths. The notification-payload path also reads icon, image and an overriding click_action from
 * the data map. The data-only path drops any message that lacks click_action. Both paths end in
 * sendNotification, which builds a NotificationCompat with the default sound, downloads the
 * optional large icon and big picture synchronously, and attaches a content intent from
 * NotificationHandlerManager carrying the click action. On Android O and later it registers the
 * channel before posting. Each post uses a time-based id, so notifications pile up instead of
 * replacing one another.
 */
package com.galdaro.visor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galdaro.R;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.NotificationHandlerManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Host Google Messaging Service.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Mensaje payload style
    private static final String EXTRA_BODY = "body";
    /**
     * These keys are looked up in the message's data map; title and body are read from it only on
     * the data-only path.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_CLICK_ACTION = "click_action";
    private static final String CLICK_ACTION_CONTENT = "OPEN_BY_MAS_NOTIFICATION";
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Parameters are contained within 'notification'
        if (remoteMessage.getNotification() != null) {

            // A message with a notification block still has its data map read, for the icon, image
            // and click action extras.
            extractNotificationParams(remoteMessage.getNotification(), remoteMessage
                    .getData());
        } else {

            // Parameters are contained within 'data'
            extractNotificationParams(remoteMessage.getData());
        }

    }

    /**
     * Extrae los parametros contenidos en la propiedad 'notification' del
     * objeto JSON enviado en el push.
     *
     * @param notification
     */
    private void extractNotificationParams(RemoteMessage.Notification notification, Map<String, String> data) {

        // Title starts as an empty string rather than null because sendNotification calls
        // equalsIgnoreCase on it and swaps an empty title for the app name.
        String title = "";
        String body;
        String icon = "";
        String image = "";
        String clickAction;

        if (notification.getTitle() != null) {
            title = notification.getTitle();
        }

        // Body and click action may be null here; unlike the data-only path, a missing click
        // action still produces a notification.
        body = notification.getBody();
        clickAction = notification.getClickAction();

        // Icon may end up null despite its default; setNotificationIcon checks for null before
        // downloading.
        icon = data.get(EXTRA_ICON);

        if (data.get(EXTRA_IMAGE) != null) {
            image = data.get(EXTRA_IMAGE);
        }

        // The data map's click_action, when present, replaces the notification's value.
        if (data.get(EXTRA_CLICK_ACTION) != null) {
            clickAction = data.get(EXTRA_CLICK_ACTION);
        }

        if (title == null || title.equalsIgnoreCase("")) {
            title = "";
        }

        sendNotification(title, body, icon, image, clickAction);
    }

    /**
     * Extrae los parametros contenidos en la propiedad 'data' del objeto JSON
     * enviado en el push.
     *
     * @param data
     */
    private void extractNotificationParams(Map<String, String> data) {

        String title = "";
        String body;
        String icon = "";
        String image = "";
        String clickAction;

        if (data.get(EXTRA_TITLE) != null) {
            title = data.get(EXTRA_TITLE);
        }

        body = data.get(EXTRA_BODY);
        icon = data.get(EXTRA_ICON);

        if (data.get(EXTRA_IMAGE) != null) {
            image = data.get(EXTRA_IMAGE);
        }

        // A data-only message without click_action shows no notification at all.
        clickAction = data.get(EXTRA_CLICK_ACTION);

        if (clickAction == null) {
            return;
        }

        sendNotification(title, body, icon, image, clickAction);
    }

    /**
     * Create and show a simple notification containing the received FCM
     * message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody  FCM message body received.
     * @param icon         Icono a establecer
     * @param image        Imagen permitiendo el estilo expandido
     */
    private void sendNotification(String messageTitle, String messageBody, String icon, String image, String clickAction) {
        // messageTitle must not be null; both callers pass an empty string for a missing title.
        String appName = AppUtils.getAppName(getApplicationContext());

        if (messageTitle.equalsIgnoreCase("")) {
            messageTitle = appName;
        }

        // The channel id given here is replaced on Android O and later by the one read from
        // resources below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default_channel_id")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true);

        // The icon and image downloads happen here on the calling thread, before the notification
        // is posted.
        setNotificationRingtone(notificationBuilder);
        setNotificationIcon(icon, notificationBuilder);
        setNotificationImage(image, notificationBuilder);

        setNotificationIntent(clickAction, notificationBuilder);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            // The channel is created again on every post, and createNotificationChannel accepts an
            // existing id; the channel name is taken from the latest message title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getApplicationContext().getString(R.string.default_notification_channel_id);
                String channelName = messageTitle.equalsIgnoreCase("") ? appName : messageTitle;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(messageBody);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channelId);
            }

            // The current time in milliseconds is cast to int, so messages posted in different
            // milliseconds get different ids and each stays visible.
            notificationManager.notify((int) System.currentTimeMillis(),
                    notificationBuilder.build());
        }
    }

    private void setNotificationRingtone(NotificationCompat.Builder notificationBuilder) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);
    }

    /**
     * From Lollipop on, the notification_icon drawable is used; older versions fall back to the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.drawable.ic_launcher;
    }

    private void setNotificationIcon(String icon, NotificationCompat.Builder notificationBuilder) {
        if (icon != null && !icon.isEmpty()) {
            Bitmap b = getBitmapFromUrl(icon);
            if (b != null) {
                notificationBuilder.setLargeIcon(b);
            }
        }
    }

    private void setNotificationImage(String image, NotificationCompat.Builder notificationBuilder) {
        if (image != null && !image.isEmpty()) {
            Bitmap b = getBitmapFromUrl(image);
            if (b != null) {
                NotificationCompat.Style style = new NotificationCompat.BigPictureStyle().bigPicture(b);
                notificationBuilder.setStyle(style);
            }
        }
    }

    /**
     * Returns null when the URL is malformed, when connecting or reading fails, or when
     * BitmapFactory cannot decode the stream. Connecting and each read wait at most 2000 ms, which
     * limits how long one image can hold up the notification.
     */
    private Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released on success and on failure; the return
            // inside the try still runs this block first.
            IOUtils.silentClose(input);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    private void setNotificationIntent(String clickAction, NotificationCompat.Builder notificationBuilder) {

        // A time-based request code keeps each PendingIntent distinct. FLAG_ONE_SHOT lets it fire
        // only once; from API 31 on it must also say whether it is mutable.
        Intent intent = NotificationHandlerManager.createMainIntent(this, clickAction);
        notificationBuilder.setContentIntent(
                PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

    }

}
