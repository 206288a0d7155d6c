/*
 * Points the push broadcast receiver at GCMIntentService, which handles incoming messages and
 * registration.
 */
package com.galdaro.mas.android.library.v3.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
