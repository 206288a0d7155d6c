/*
 * Answers connectivity questions for the app: whether an active network is up, and whether a
 * failed request's exception is a network error or a not-found error. It also inflates the
 * disconnected layout and wires its refresh button, so callers can show that screen and retry
 * through their own listener. isConnected reads the system service through the application
 * singleton, so it needs no Context argument.
 */
package com.galdaro.visor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class NetworkUtils {

	/**
	 * Method to check the network
	 * 
	 * @return
	 */
	public static boolean isConnected() {
		final ConnectivityManager conMgr = (ConnectivityManager) VisorApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// There must be an active network and it must be connected; a null active network yields
		// false instead of an exception.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Is it a network error?
	 * 
	 * @param exception
	 * @return
	 */
	public static boolean isNetworkException(Throwable exception) {
		if (exception instanceof SocketException) {
			return true;
		} else if (exception instanceof UnknownHostException) {
			return true;
		} else if (exception instanceof ConnectTimeoutException) {
			return true;
		} else if (exception instanceof HttpResponseException) {
			// An HTTP error counts as a network failure for every status except 404, which
			// isNotFoundException reports instead; e.g. status 500 gives true here and 404 gives
			// false.
			return ((HttpResponseException) exception).getStatusCode() == 404 ? false : true;
		} else {
			return false;
		}
	}

	/**
	 * Is it a not found error?
	 * 
	 * @param exception
	 * @return
	 */
	public static boolean isNotFoundException(Throwable exception) {
		if (exception instanceof HttpResponseException) {
			return ((HttpResponseException) exception).getStatusCode() == 404;
		} else {
			return false;
		}
	}

	/**
	 * @return view to show when no connection and button refresh
	 */
	public static View createViewForNotConnection(Activity activity, ViewGroup group, View.OnClickListener listener) {

		// With a non-null group, inflate attaches the layout to it and returns the group itself,
		// so the lookups below search the whole group.
		View noInternetView = activity.getLayoutInflater().inflate(R.layout.disconnected, group);
		TextView titleText = (TextView) noInternetView.findViewById(R.id.text_disconnected);
		titleText.setTextColor(Color.WHITE);
		Button refreshButton = (Button) noInternetView.findViewById(R.id.button_refresh);
		refreshButton.setOnClickListener(listener);
		return noInternetView;

	}

}
