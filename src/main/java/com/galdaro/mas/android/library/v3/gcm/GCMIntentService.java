/*
 * Turns incoming push messages into system notifications that open the configured activity, and
 * hands the registration id to MASClient as its push token. The static INTENT_CLASS and
 * ICON_RES_ID must be set before a message arrives; while INTENT_CLASS is null, messages are
 * dropped. Each message carries its text under "message" and a JSON string under "p". The fields
 * of that JSON choose sound, an image URL and a priority, plus a sender id that is forwarded to
 * the activity. Any failure while building the notification is printed and that message is
 * skipped.
 */
package com.galdaro.mas.android.library.v3.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.galdaro.mas.android.library.utils.AndroidUtils;
import com.galdaro.mas.android.library.v3.MASClient;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public static Class<? extends Activity> INTENT_CLASS;
	public static Integer ICON_RES_ID;
	
	private static final String LOG_TAG = "GCMIntentService";
	
	public GCMIntentService() {
		super("Test");
	}
	
	public GCMIntentService(String senderID) {
		super(senderID);
	}
	
	@Override
	protected void onError(Context context, String error) {
		
	}

	@Override
	protected void onMessage(Context context, Intent in) {
		Bundle bundle = in.getExtras();
		if ((bundle != null) && (INTENT_CLASS != null)) {
			try {
				// Casting the millisecond clock to int keeps its low 32 bits, so the id can be
				// negative; messages arriving in different milliseconds get different ids and do
				// not replace each other.
				int notificationId = (int) Calendar.getInstance().getTimeInMillis();
				String message = bundle.getString("message");
				JSONObject jsonIntent = new JSONObject(bundle.getString("p"));
				
				boolean playSound = false;
				if (jsonIntent.has("s")) {
					playSound = (jsonIntent.getInt("s") == 1);
				}
				
				String imageUrl = null;
				if (jsonIntent.has("uib")) {
					imageUrl = jsonIntent.getString("uib");
				}
				// Priority stays 0 when the JSON has no "r" field.
				int priority = 0;
				if (jsonIntent.has("r")) {
					priority = jsonIntent.getInt("r");
				}

				Intent intent = new Intent(context, INTENT_CLASS);
				intent.putExtra("fromNot", true);
				intent.putExtra("notSenderId", jsonIntent.getInt("n"));
				intent.putExtra("MAS_NOTIFICATION", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A distinct action per notification keeps PendingIntent.getActivity from reusing
				// an earlier pending intent with request code 0 and its stale extras.
				intent.setAction(String.valueOf(notificationId));
				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setContentText(message);
				mBuilder.setWhen(System.currentTimeMillis());
				mBuilder.setSmallIcon(ICON_RES_ID);
				mBuilder.setContentTitle(AndroidUtils.getAppName(this));
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setPriority(priority);
				// If the image download or decode fails, the notification is still posted, but
				// with no expanded style, because the big-text branch below only runs when no URL
				// was given.
				if (imageUrl != null) {
					try {
						URL url = new URL(imageUrl);
						InputStream imageStream = url.openConnection().getInputStream();
						Bitmap image;
						try {
							image = BitmapFactory.decodeStream(imageStream);
						} finally {
							imageStream.close();
						}
						mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
								.setSummaryText(message)
								.setBigContentTitle(AndroidUtils.getAppName(this))
								.bigPicture(image));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((imageUrl == null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )) {
					NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
					bigText.bigText(message);
					bigText.setBigContentTitle(AndroidUtils.getAppName(this));
					mBuilder.setStyle(bigText);
				}
				NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification not = mBuilder.getNotification();
				if (playSound) {
					not.defaults |= Notification.DEFAULT_VIBRATE;
					not.defaults |= Notification.DEFAULT_SOUND;
				}
				notManager.notify(notificationId, not);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		MASClient.MAS().setPushToken(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}

}
