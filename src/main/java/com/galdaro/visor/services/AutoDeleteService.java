/*
 * Runs a publication cleanup on an IntentService worker thread. When auto-delete is enabled in
 * settings, it reads a day count and a date type, then asks DBWrapper for matching publication
 * IDs, excluding those that ProgressiveDownload reports as downloading. Any IDs found go to the
 * manager's deleteDummys. startActionDeletePublications is the entry point, and intents that are
 * null or carry another action do nothing.
 */
package com.galdaro.visor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.settings.AutoDeletePreference;
import com.galdaro.visor.settings.DeleteDateTypePreference;
import com.galdaro.visor.settings.DeleteTimeLapsePreference;

public class AutoDeleteService extends IntentService {

	private static final String ACTION_AUTO_DELETE = "com.galdaro.action.FOO";

	public static void startActionDeletePublications(Context context) {
		Intent intent = new Intent(context, AutoDeleteService.class);
		intent.setAction(ACTION_AUTO_DELETE);
		context.startService(intent);
	}

	public AutoDeleteService() {
		super("AutoDeleteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_AUTO_DELETE.equals(action)) {
				handleActionAutoDelete();
			}
		}
	}

	/**
	 * Handle action Delete publications in the provided background thread.
	 */
	private void handleActionAutoDelete() {
		if (AutoDeletePreference.getPersistentValue(getBaseContext())) {
			// The stored lapse is a string; a non-numeric value throws NumberFormatException out
			// of the handler.
			int days = Integer.valueOf(DeleteTimeLapsePreference.getPersistentValue(getBaseContext()));
			String persistedPreference = DeleteDateTypePreference.getPersistedPreference(getBaseContext());

			// "0" selects the download date column, and any other value, null included, selects
			// the publication date; for example "0" with a lapse of "30" queries downloaddate with
			// 30 days.
			String reference = "0".equals(persistedPreference) ? "downloaddate" : "publicationdate";
			String[] publicationsIDs = DBWrapper.getPublicationsIDs(reference, days, ProgressiveDownload.getInstance().getPublicationsDownloading());
			// Skips the delete call when no publication matches.
			if (publicationsIDs.length > 0) {
				VisorApp.getManager().deleteDummys(publicationsIDs);
			}
		}
	}

}
