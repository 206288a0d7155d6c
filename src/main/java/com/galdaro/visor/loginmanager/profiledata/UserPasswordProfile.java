/*
 * User/password login profile that turns credentials and device facts into request parameters. The
 * device ID, model, OS release, a fixed platform value and the app version are read once when the
 * class loads, so VisorApp must already have an instance by then. Both param builders start from
 * ProfileData's flattened logout pairs and then write the credential and device keys, which
 * overwrite any logout key with the same name. toJSON adds objType, user and password to the base
 * JSON so that ProfileData.loadFromJSON can rebuild the profile.
 */
package com.galdaro.visor.loginmanager.profiledata;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordProfile extends ProfileData {

    private static final String LOG_TAG = UserPasswordProfile.class.getSimpleName();

	protected final static String USER_PARAM_NAME = "usr";
	protected final static String PASSWORD_PARAM_NAME = "pwd";
	protected final static String DEVICE_PARAM_NAME = "device";
	protected final static String DEVICETYPE_PARAM_NAME = "devicetype";
	protected final static String PLATFORM_PARAM_NAME = "platform";
	protected final static String SO_VERSION_PARAM_NAME = "osversion";
	protected final static String APPVERSION_PARAM_NAME = "appversion";

	/**
	 * Static, so every profile shares these values and they are not refreshed while the process
	 * lives.
	 */
	private static final String deviceID = Settings.Secure.getString(VisorApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	private static final String devicetype = Build.MODEL;
	private static final String osVersion = android.os.Build.VERSION.RELEASE;
	private static final String platform = "1";
	private static final String appversion = AppUtils.getAppVersion(VisorApp.getInstance());

	protected String mUser;
	protected String mPassword;


	public UserPasswordProfile(String iUser, String iPassword){
		// The empty JSONObject gives the base nothing to copy, so metric and logout data start as
		// null.
		super(new JSONObject());
		setUser(iUser);
		setPassword(iPassword);
	}

	public UserPasswordProfile(JSONObject iObject) {
		super(iObject);
		// Reads the same "user" and "password" keys that toJSON writes.
		setUser(JSONUtils.getJsonString(iObject, "user"));
		setPassword(JSONUtils.getJsonString(iObject, "password"));
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String iUser) {
		this.mUser = iUser;
	}

	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String iPassword) {
		this.mPassword = iPassword;
	}

	@Override
	public boolean isParamsNull() {
		// True if either credential is null; an empty string counts as present.
		return getUser() == null || getPassword() == null;
	}

	private String getParamString(String iName, String iValue) {
		// Formats one unencoded pair with a trailing ampersand: ("usr","a") gives "usr=a&".
		return String.format("%s=%s&",iName, iValue);
	}

	private String getDeviceName(String iString){
		String returnValue= "";
		try {
			// URLEncoder turns spaces into '+', so those are swapped for %20, and "My Phone"
			// becomes "My%20Phone". If encoding fails, the result is an empty string.
			returnValue = URLEncoder.encode(iString, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	@Override
	public HashMap<String,String> getParamsForPost() {
		// Credential and device keys are put after the logout pairs, so they win on a clash. A
		// null user or password is kept as a null entry.
		HashMap<String,String> superParams = super.getParamsForPost();

		superParams.put(USER_PARAM_NAME, getUser());
		superParams.put(PASSWORD_PARAM_NAME, getPassword());

		superParams.put(DEVICE_PARAM_NAME, deviceID);
		superParams.put(DEVICETYPE_PARAM_NAME, devicetype);

		superParams.put(PLATFORM_PARAM_NAME, platform);

		superParams.put(SO_VERSION_PARAM_NAME, osVersion);
		superParams.put(APPVERSION_PARAM_NAME, appversion);

		return superParams;
	}

	@Override
	public HashMap<String,String> getParamsForGetUrl() {
		// Same keys as the POST map; ProfileData.getParamsForUrl URL-encodes them when building a
		// query string.
		HashMap<String,String> superParams = super.getParamsForGetUrl();

		superParams.put(USER_PARAM_NAME, getUser());
		superParams.put(PASSWORD_PARAM_NAME, getPassword());

		superParams.put(DEVICE_PARAM_NAME, deviceID);
		superParams.put(DEVICETYPE_PARAM_NAME, devicetype);

		superParams.put(PLATFORM_PARAM_NAME, platform);

		superParams.put(SO_VERSION_PARAM_NAME, osVersion);
		superParams.put(APPVERSION_PARAM_NAME, appversion);

		return superParams;
	}

	@Override
	public String toJSON () {
		JSONObject jsonObject = new JSONObject();
		try {
			// Starts from the base metric/logout JSON; if that fails to parse, the empty object
			// created above is used instead.
			jsonObject = new JSONObject(super.toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
			// putOpt skips null values, so a missing user or password has no key at all.
			jsonObject.putOpt(JK_OBJECT_TYPE, this.getClass().getSimpleName());
			jsonObject.putOpt("user", getUser());
			jsonObject.putOpt("password",getPassword());
		} catch (JSONException e) {
            Log.e(LOG_TAG, "Error al convertir a JSONObject", e);
		}
		return jsonObject.toString();
	}

}
