/*
 * Tells observers that the app came to the foreground, passing no argument.
 */
package com.galdaro.visor.broadcastreceiver;

import java.util.Observable;

public class AppEnterForeground extends Observable {

	public AppEnterForeground() { }

	public void notifyAppEnterForeground(){
        setChanged();
        notifyObservers();
	}

}
