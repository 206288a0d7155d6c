package com.galdaro.visor.resourcesmanager.networktask.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of a notification category, read from the same notifications.json as the MAS
 * preferences screen, so it reuses the MAS model.
 */
public class NotificationPushModel extends com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationPushModel {

	public NotificationPushModel(JSONObject jsonOption) throws JSONException {
		super(jsonOption);
	}
}
