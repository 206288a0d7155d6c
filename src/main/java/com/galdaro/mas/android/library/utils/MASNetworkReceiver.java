/*
 * Tracks whether the device has a Wi-Fi or mobile connection from connectivity broadcasts and lets
 * a thread block until one exists. register checks the permission, and the constructor subscribes
 * and takes an initial snapshot. onReceive refreshes the status and wakes a waiter through the
 * condition, on which waitForNetworkIsAvailable sleeps.
 */
package com.galdaro.mas.android.library.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MASNetworkReceiver extends BroadcastReceiver{
	
	private ReentrantLock lock = new ReentrantLock(false);
	private Condition isConnected = lock.newCondition(); 
	
	public static enum NETWORK_STATUS{
		TYPE_WIFI,
		TYPE_MOBILE,
		TYPE_NOT_CONNECTED
	}
	
	private NETWORK_STATUS status;

	private Context context;
	
	/**
	 * Throws SecurityException when ACCESS_NETWORK_STATE is not granted, before any receiver is
	 * registered.
	 */
	public static MASNetworkReceiver register(Context context){
		if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)){
			throw new SecurityException("No se tiene acceso al permiso "+Manifest.permission.ACCESS_NETWORK_STATE);
		}
		return new MASNetworkReceiver(context);
	}
	
	private MASNetworkReceiver(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		this.status = getNetworkStatus(context);
	}
	
	public void unregister(){
		context.unregisterReceiver(this);
	}
	
	/**
	 * No active network, or an active network of any type other than Wi-Fi or mobile, maps to
	 * TYPE_NOT_CONNECTED.
	 */
	private synchronized NETWORK_STATUS getNetworkStatus(Context context){
		NETWORK_STATUS out = NETWORK_STATUS.TYPE_NOT_CONNECTED;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork!=null){
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				//Have WiFi connection
				out = NETWORK_STATUS.TYPE_WIFI;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
				//Have Mobile connection
				out = NETWORK_STATUS.TYPE_MOBILE;
			}
		}
		return out;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final ReentrantLock lock = this.lock;
	    lock.lock();
	    try {
	    	this.status = getNetworkStatus(context);
	    	// signal wakes only one waiting thread.
	    	isConnected.signal();
	    } finally {
	      lock.unlock();
	    }
	}
	
	/**
	 * Blocks until the status is Wi-Fi or mobile and then returns true; returns false if
	 * interrupted. Broadcasts reach a receiver registered without a handler on the main thread, so
	 * a caller waiting on that thread would block its own wake-up.
	 */
	public boolean waitForNetworkIsAvailable(){
	    final ReentrantLock lock = this.lock;
	    lock.lock();
	    try {
	    	while (this.status == NETWORK_STATUS.TYPE_NOT_CONNECTED) isConnected.await();
	    } catch (InterruptedException e) {
	    	// The interrupted thread may have taken the single signal, so it passes the signal on
	    	// to another waiter.
	    	isConnected.signal();
	    	return false;
	    } finally {
	      lock.unlock();
	    }
	    return true;
	}
	
}
