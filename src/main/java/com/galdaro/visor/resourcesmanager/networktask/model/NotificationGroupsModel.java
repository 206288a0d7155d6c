package com.galdaro.visor.resourcesmanager.networktask.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationGroupsModel {

	//categories, list of categories to be able to organize them
	private Map<String, List<NotificationPushModel>> mCategoriesGrouped = new HashMap<String, List<NotificationPushModel>>();

	public Map<String, List<NotificationPushModel>> getCategoriesGrouped() {
		return mCategoriesGrouped;
	}

	public void putGroupCategories(String category, List<NotificationPushModel> values) {
		mCategoriesGrouped.put(category, values);
	}

	public void setCategoriesGrouped(Map<String, List<NotificationPushModel>> categoriesGrouped) {
		this.mCategoriesGrouped = categoriesGrouped;
	}

	public void addCategoriesGrouped(JSONObject categoryArrayPosition) throws JSONException {
		String category = categoryArrayPosition.getString("category");

		JSONArray options = categoryArrayPosition.getJSONArray("options");

		//List with all the pushes for a category
		List<NotificationPushModel> pushesPerCategory = new ArrayList<>();

		for (int i = 0; i < options.length(); i++) {
			NotificationPushModel pushModel = new NotificationPushModel(options.getJSONObject(i));
			pushesPerCategory.add(pushModel);
		}

		putGroupCategories(category, pushesPerCategory);
	}

	/**
	 * Return a set<String> with all the Ids of the surveys
	 * @return the ids of all pushes in every category
	 */
	public Set<String> getAllSurveysId() {
		Set<String> returnSet = new HashSet<String>();
		Set<String> keys = mCategoriesGrouped.keySet();
		for(String key : keys) {
			List<NotificationPushModel> pushList = mCategoriesGrouped.get(key);
			for(NotificationPushModel pushModel : pushList) {
				returnSet.add(pushModel.getId());
			}
		}
		return returnSet;
	}

}
