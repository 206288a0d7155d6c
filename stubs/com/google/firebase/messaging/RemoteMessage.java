// Stand-in for Firebase Cloud Messaging's message (a push server that can't be had here): built
// from a Bundle, such as the extras FirebaseMessagingService is started with. A nested Bundle under
// "notification" (keys "title", "body", "click_action") is the notification payload; every other
// non-null value is data, as a string.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_NOTIFICATION = "notification";

    private final Notification mNotification;
    private final Map<String, String> mData = new HashMap<String, String>();

    public RemoteMessage(Bundle bundle) {
        Bundle notification = bundle.getBundle(KEY_NOTIFICATION);
        mNotification = notification != null ? new Notification(notification) : null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !KEY_NOTIFICATION.equals(key)) {
                mData.put(key, value.toString());
            }
        }
    }

    /**
     * Null when the message has no notification payload.
     */
    public Notification getNotification() {
        return mNotification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Notification {

        private final Bundle mBundle;

        Notification(Bundle bundle) {
            mBundle = bundle;
        }

        public String getTitle() {
            return mBundle.getString("title");
        }

        public String getBody() {
            return mBundle.getString("body");
        }

        public String getClickAction() {
            return mBundle.getString("click_action");
        }
    }
}
