/*
 * Receives GCM callbacks and, once the device is registered, reports its registration token to a
 * push endpoint read from string resources. Message, error and unregistration events are ignored.
 * A report that completes without throwing records its time in shared preferences.
 */
package com.galdaro.visor.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.utils.ResourceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

public class GCMIntentService extends GCMBaseIntentService {



	@Override
	protected void onMessage(Context context, Intent intent) {
		//do nothing
	}
	@Override
	protected void onError(Context context, String errorId) {
		//do nothing
	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		//do nothing
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		checkUEPushExternalRegister();
	}

	private void checkUEPushExternalRegister() {
		// A resource id of 0 means no push URL is configured, so nothing is sent.
		if (ResourceUtils.getIdStringByName("ue_push_url")>0) {
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			String regID = GCMRegistrar.getRegistrationId(getApplicationContext());
			String urlString = getString(ResourceUtils.getIdStringByName("ue_push_url"))+"?idaplicacion="+
					getString(ResourceUtils.getIdStringByName("ue_push_app_id"))+"&token="+regID+"&VERSION=3.0.202011131227";

			try {
				HTTPResourceLoader loader = new HTTPResourceLoader();
				// An empty token skips the request and leaves the saved time unchanged. The
				// response body is discarded, so only a call that returns without throwing counts
				// as sent.
				if (!regID.isEmpty()) {
					loader.getStringBufferFromURL(urlString, "utf-8", null, false).toString();
					SharedPreferencesWrapper.saveLastUEPushSent(System.currentTimeMillis());
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
