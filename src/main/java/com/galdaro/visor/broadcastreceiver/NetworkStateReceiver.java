package com.galdaro.visor.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galdaro.visor.application.VisorApp;

/**
 * Hands each connectivity change to VisorApp, whose NetworkStateObservable tells the observers.
 * Registered at run time by VisorApp: a manifest receiver gets no CONNECTIVITY_ACTION since API 24.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        VisorApp.getInstance().networkStateChanged(manager.getActiveNetworkInfo());
    }
}
