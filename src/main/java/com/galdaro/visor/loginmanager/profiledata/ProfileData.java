/*
 * Base for login profiles that keeps metric and logout data as raw JSON text and turns it into
 * request parameters. The logout JSON is flattened into key/value maps for GET and POST, and
 * subclasses add their own pairs to those maps. getParamsForUrl joins the GET map into an encoded
 * query string. loadFromJSON rebuilds a concrete profile from the text produced by a subclass
 * toJSON, choosing the class by its objType key.
 */
package com.galdaro.visor.loginmanager.profiledata;

import android.util.Log;

import com.galdaro.visor.utils.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileData {

	/**
	 * JSON keys shared by the serialised form and loadFromJSON; objType names the concrete
	 * subclass.
	 */
	public static String JK_LOGOUT_DATA = "logout";
	public static String JK_METRIC_DATA = "metricdata";
	public static String JK_OBJECT_TYPE = "objType";

	private static final String LOG_TAG = ProfileData.class.getSimpleName();

	/**
	 * Stored as JSON text, not parsed objects; the logout text is parsed again on every call to a
	 * param builder.
	 */
	protected String metricDataJSON;
	protected String logoutDataJSON;

	public ProfileData (JSONObject iObject) {
		// Absent keys leave the fields null, and toJSON then leaves them out.
		if (iObject.has(JK_METRIC_DATA)) {
			setMetricData(JSONUtils.getJsonString(iObject, JK_METRIC_DATA));
		}

		if (iObject.has(JK_LOGOUT_DATA)) {
			setlogoutData(JSONUtils.getJsonString(iObject, JK_LOGOUT_DATA));
		}
		
	}
	
	/**
	 * Flattens the logout JSON, so {"a":"1","b":"2"} gives a=1 and b=2. Null or empty logout data,
	 * or text that is not a JSON object, gives an empty map. A key whose getString fails is
	 * skipped and the others are kept.
	 */
	public HashMap<String,String> getParamsForGetUrl() {
		HashMap<String,String> logoutPairs = new HashMap<String, String>();

		if (getLogoutData() != null && !getLogoutData().isEmpty()) {
			try {
				JSONObject logoutData = new JSONObject(getLogoutData());
				Iterator<String> iter = logoutData.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						String value = logoutData.getString(key);
						logoutPairs.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return logoutPairs;
	}

	/**
	 * Same flattening as getParamsForGetUrl; subclasses override the two separately.
	 */
	public HashMap<String,String>  getParamsForPost() {
		HashMap<String,String> logoutPairs = new HashMap<String, String>();
		if (getLogoutData() != null && !getLogoutData().isEmpty()) {
			try {
				JSONObject logoutData = new JSONObject(getLogoutData());
				Iterator<String> iter = logoutData.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						String value = logoutData.getString(key);
						logoutPairs.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return logoutPairs;
	}
	

	/**
	 * Final, so it always uses the subclass's getParamsForGetUrl. {usr: "a b"} becomes "usr=a+b".
	 * Pairs follow HashMap order, not insertion order, and '&' goes only between pairs.
	 */
	public final String getParamsForUrl() {
		StringBuilder stringUtils = new StringBuilder();

		HashMap<String, String> params = getParamsForGetUrl();
		Set<String> keys = params.keySet();
		for (String key : keys) {

			if (stringUtils.length() != 0) {
				stringUtils.append("&");
			}

			stringUtils.append(encodeParam(key));
			stringUtils.append("=");
			stringUtils.append(encodeParam(params.get(key)));
		}

		return stringUtils.toString();
	}

	/**
	 * A null value returns null, which StringBuilder.append writes as the text "null". If UTF-8 is
	 * unsupported, the raw value is used.
	 */
	private static String encodeParam(String iValue) {
		if (iValue == null) {
			return null;
		}
		try {
			return URLEncoder.encode(iValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return iValue;
		}
	}

	public abstract boolean isParamsNull();
	
	/**
	 * Returns null for null input, for text that is not a JSON object and for an objType naming
	 * neither known subclass; a JSON error is logged, not thrown.
	 */
	public static ProfileData loadFromJSON (String iString) {
		if (iString == null) {
			return null;
		}
		ProfileData profileData = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(iString);
			if (JSONUtils.getJsonString(jsonObject, JK_OBJECT_TYPE).compareTo(UserPasswordProfile.class.getSimpleName()) == 0) {
				profileData = new UserPasswordProfile(jsonObject);
			} else if (JSONUtils.getJsonString(jsonObject, JK_OBJECT_TYPE).compareTo(PromoCodeProfile.class.getSimpleName()) == 0) {
				profileData = new PromoCodeProfile(jsonObject);
			}

			if (profileData != null) {
				if (jsonObject.has(JK_METRIC_DATA)) {
					profileData.setMetricData(JSONUtils.getJsonString(jsonObject, JK_METRIC_DATA));
				}

				if (jsonObject.has(JK_LOGOUT_DATA)) {
					profileData.setlogoutData(JSONUtils.getJsonString(jsonObject, JK_LOGOUT_DATA));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error al convertir String a JSONObject", e);
		}
		return profileData;
	}
	
	/**
	 * Android's JSONObject.put removes the key when the value is null, so unset fields are left
	 * out.
	 */
	public String toJSON () {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JK_METRIC_DATA, getMetricData());
			jsonObject.put(JK_LOGOUT_DATA, getLogoutData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}


	public String getMetricData() {
		return metricDataJSON;
	}

	public String getLogoutData() {
		return logoutDataJSON;
	}
	
	public void setMetricData(String mMetricDataJSON) {
		this.metricDataJSON = mMetricDataJSON;
	}

	public void setlogoutData(String mlogoutDataJSON) {
		this.logoutDataJSON = mlogoutDataJSON;
	}

}
