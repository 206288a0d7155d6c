package com.galdaro.mas.android.library.v3.model.notification;

/**
 * Callback reporting whether handling a notification succeeded.
 */
public interface MASNotificationHandleListener {

    void onNotificationHandled(boolean isSuccessful);
}
