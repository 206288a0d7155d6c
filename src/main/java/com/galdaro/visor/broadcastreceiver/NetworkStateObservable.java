/*
 * Tells observers that the network changed, passing the given NetworkInfo as the notification
 * argument.
 */
package com.galdaro.visor.broadcastreceiver;

import android.net.NetworkInfo;

import java.util.Observable;

public class NetworkStateObservable extends Observable {
    public void notifyNetworkChanged(NetworkInfo networkInfo){
        setChanged();
        notifyObservers(networkInfo);
    }
}
