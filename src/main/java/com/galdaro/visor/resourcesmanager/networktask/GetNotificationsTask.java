/*
 * Fetches the notifications JSON for a URL through ResourcesManager, reads the stored file into a
 * string and turns its "categories" array into a NotificationGroupsModel. The model is keyed by
 * category name, and each key holds one NotificationPushModel for each entry of that category's
 * "options" array.
 */
package com.galdaro.visor.resourcesmanager.networktask;

import com.galdaro.visor.resourcesmanager.NetworkTask;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotificationsTask extends NetworkTask<Void, Void, NotificationGroupsModel> {

	protected String mUrl;

	public GetNotificationsTask(String url) {
		mUrl = url;
	}

	@Override
	protected NotificationGroupsModel doNetworkAction() throws Exception {

		File notificationGroupsFile;
		try {
			String notifFile = "notifications.json";
			notificationGroupsFile = ResourcesManager.getInstance().getResourceFromURL(mUrl, "",
					notifFile);
		} catch (Throwable e) {
			// Any Throwable from the fetch, Errors included, is wrapped so that it leaves through
			// the Exception declared by doNetworkAction.
			throw new Exception(e);
		}

		String response = IOUtils.getStringFromFile(notificationGroupsFile.getAbsolutePath());

		JSONObject jsonResult = new JSONObject(response);

		// A missing "categories", "category" or "options" key makes org.json throw JSONException,
		// which aborts the whole task; an empty array yields an empty model.
		JSONArray categories = jsonResult.getJSONArray("categories");

		NotificationGroupsModel notificationGroupsModel = new NotificationGroupsModel();

		for (int i = 0; i < categories.length(); i++) {

			JSONObject category = categories.getJSONObject(i);

			String categoryName = category.getString("category");

			JSONArray options = category.getJSONArray("options");

			List<NotificationPushModel> notificationsList = new ArrayList<>();
			for (int j = 0; j < options.length(); j++) {
				notificationsList.add(new NotificationPushModel(options.getJSONObject(j)));
			}

			// Categories with the same name overwrite each other in the map, so the last one in
			// the array wins.
			notificationGroupsModel.putGroupCategories(categoryName, notificationsList);
		}

		return notificationGroupsModel;
	}

}
