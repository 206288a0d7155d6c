package com.galdaro.visor.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;

import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CheckPubUpdateService extends IntentService {

	public CheckPubUpdateService() {
		super("Update publications Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		boolean alertShown = false;

		int hours = AppConfig.getInstance().getUpdatableHours();

		if (hours <= 0) {
			return;
		}

		Long start = (Calendar.getInstance().getTimeInMillis() / 1000) - (hours * 60L * 60L);

		Cursor pubs = DBWrapper.getDownloadedPubs();

		while (pubs.moveToNext()) {
			// Check if the pub belongs to the time range
			String pdate = pubs.getString(pubs.getColumnIndex("publicationdate"));
			Long millis = LangUtils.Date.stringToDateInISO8601(pdate).getTime();
			Long longDate = (long) millis / 1000;
			if (longDate < start) {
				continue;
			}

			String pubId = pubs.getString(pubs.getColumnIndex("internalId"));
			String pubName = pubs.getString(pubs.getColumnIndex("publicationname"));
			String pubCheck = pubs.getString(pubs.getColumnIndex("checkdate"));
			String issueURL = pubs.getString(pubs.getColumnIndex("absoluteissueurl"));
			String pathName = pubs.getString(pubs.getColumnIndex("issuepath"));
			boolean updatableValue = (pubs.getInt(pubs.getColumnIndex("hasupdate")) != 0);

			// Check if an update was already found for this pub
			if (updatableValue) {
				// If an update has been found, just launch the alert
				if (!alertShown) {
					alertShown = showAlert();
				}
				continue;
			}

			ResourcesManager resourcesManager = ResourcesManager.getInstance();

			String destPath = "quioscos/temp/" + pathName;
			try {
				File issueFile = resourcesManager.getResourceFromURL(issueURL, destPath);

				// Parse the xml and see if the pub has an update
				IssueParserSax2 parser = new IssueParserSax2(new FileInputStream(issueFile));

				String actualCheck = parser.parseRoot().get(0).getCheck();

				// Compare with the stored check value
				if (actualCheck != null && !actualCheck.equals(pubCheck)) {
					DBWrapper.setDownloadHasUpdate(pubId);
					// Show alert
					if (!alertShown) {
						alertShown = showAlert();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Publication cant be parsed, skip it
				Log.w("PUBUPDATE_SERVICE", "Publication \"" + pubName + "\" could not be parsed");
			}

		}
		pubs.close();

	}

	// Set once the UI acknowledges the update broadcast
	volatile boolean sent = false;

	public static final String UPDATE_UI_ACTION = "com.galdaro.UPDATE_UI_FROM_BACKGROUND";
	public static final String UPDATE_UI_ACTION_RESPONSE = "com.galdaro.UPDATE_UI_FROM_BACKGROUND_RESPONSE";

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_UI_ACTION_RESPONSE)) {
				sent = true;
			}
		}

	};

	private boolean showAlert() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_UI_ACTION_RESPONSE);
		this.registerReceiver(receiver, filter);

		// Start sending the alert broadcast and keep sending it until the app responds or 5 hours passed
		long start = Calendar.getInstance().getTimeInMillis() / 1000;
		while (!sent) {
			long current = Calendar.getInstance().getTimeInMillis() / 1000;
			// Wait for 5 hours max
			if (current > start + 5 * 60 * 60) {
				this.unregisterReceiver(receiver);
				return false;
			}

			Intent intent = new Intent();
			intent.setAction(UPDATE_UI_ACTION);
			this.sendBroadcast(intent);

			try {
				// Wait for 2 seconds
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				this.unregisterReceiver(receiver);
			}
		}

		this.unregisterReceiver(receiver);
		return true;
	}

}
