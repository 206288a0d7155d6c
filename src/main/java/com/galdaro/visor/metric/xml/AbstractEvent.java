/*
 * Gives the context classes readers for org.json objects that return null instead of throwing when
 * a key is missing or holds the wrong type. This lets fromJSON fill fields one at a time.
 */
package com.galdaro.visor.metric.xml;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEvent {
	protected static String getJsonString(JSONObject jsn, String key) {
		String value = null;
		try {
			value = jsn.getString(key);
		} catch (JSONException e) {
			value = null;
		}
		return value;
	}
	
	protected static Boolean getJsonBoolean(JSONObject jsn, String key) {
		Boolean value = null;
		try {
			value = jsn.getBoolean(key);
		} catch (JSONException e) {
			value = null;
		}
		return value;
	}
	
	protected static JSONObject getJsonObject(JSONObject jsn, String key) {
		JSONObject value = null;
		try {
			value = jsn.getJSONObject(key);
		} catch (JSONException e) {
			value = null;
		}
		return value;
	}
}
