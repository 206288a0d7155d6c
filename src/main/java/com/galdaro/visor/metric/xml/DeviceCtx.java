/*
 * Describes the device for an event: SDK version, an id from PM_UUID, an orientation label, and
 * screen width and height. toString renders these as a devicectx XML fragment and skips null
 * fields, while the JSON form holds only version, udid and orientation. The no-argument
 * constructor reads live values. Clone and the three-argument constructor copy version, id and
 * orientation but leave screen size null until refreshOrientation runs, as newEvent does on each
 * clone.
 */
package com.galdaro.visor.metric.xml;

import android.util.Log;

import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCtx extends AbstractEvent implements Cloneable {
	private static final String LOG_TAG = "DeviceCtx";
	private String mVersion;
	private String mUDID;
	private String mOrientation;
	private String mScrwidth;
	private String mScrheight;

	public DeviceCtx() {
		mUDID = PM_UUID.getID();
		// Concatenating with an empty string turns the SDK number into text.
		mVersion = "" + VersionUtils.getSdkVersion();
		updateOrientationAndBounds();
	}

	public DeviceCtx(String version, String UDID, String orientation) {
		mUDID = UDID;
		mVersion = version;
		mOrientation = orientation;
	}
	
	private void updateOrientationAndBounds() {
		// In landscape the width and height are swapped. Example: with getScreenWidth 1080 and
		// getScreenHeight 1920, landscape gives scrwidth "1920" and scrheight "1080", while
		// portrait keeps 1080 and 1920.
		switch (DeviceUtils.getDeviceOrientation()) {
		case LANDSCAPE:
			mOrientation = "UIDeviceOrientationLandscapeRight";
			mScrwidth = "" + DeviceUtils.getScreenHeight();
			mScrheight = "" + DeviceUtils.getScreenWidth();
			break;
		case PORTRAIT:
			mOrientation = "UIDeviceOrientationPortrait";
			mScrwidth = "" + DeviceUtils.getScreenWidth();
			mScrheight = "" + DeviceUtils.getScreenHeight();
			break;
		// Any other orientation keeps the reported sizes and uses the unknown label.
		default:
			mOrientation = "UIDeviceOrientationUnknown";
			mScrwidth = "" + DeviceUtils.getScreenWidth();
			mScrheight = "" + DeviceUtils.getScreenHeight();
			break;
		}
	}

	/**
	 * Recomputes orientation and both screen sizes from the current device state.
	 */
	public void refreshOrientation() {
		updateOrientationAndBounds();
	}

	public String getVersionValue() {
		String version = "";
		if (mVersion != null)
			version = "<version>" + mVersion + "</version>";
		return version;
	}

	public String getUdidValue() {
		String uuid = "";
		if (mUDID != null)
			uuid = "<udid>" + mUDID + "</udid>";
		return uuid;
	}

	public String getOrientationValue() {
		String orientation = "";
		if (mOrientation != null)
			orientation = "<orientation>" + mOrientation + "</orientation>";
		return orientation;
	}
	
	public String getScreenWidth() {
		String scrWidth = "";
		if (mScrwidth != null)
			scrWidth = "<scrwidth>" + mScrwidth + "</scrwidth>";
		return scrWidth;
	}
	
	public String getScreenHeight() {
		String scrHeight = "";
		if (mScrheight != null)
			scrHeight = "<scrheight>" + mScrheight + "</scrheight>";
		return scrHeight;
	}

	public Object clone() throws CloneNotSupportedException {
		return new DeviceCtx(mVersion, mUDID, mOrientation);
	}

	public String toString() {
		StringBuffer strFormater = new StringBuffer();
		strFormater.append("<devicectx>");
		strFormater.append(getVersionValue());
		strFormater.append(getUdidValue());
		strFormater.append(getOrientationValue());
		strFormater.append(getScreenWidth());
		strFormater.append(getScreenHeight());
		strFormater.append("</devicectx>");
		return strFormater.toString();
	}

	/**
	 * Builds a live DeviceCtx first, so screen size comes from the current device. Version, udid
	 * and orientation are then replaced and become null when absent from the JSON. Malformed JSON
	 * keeps the live values and logs the error.
	 */
	public static DeviceCtx fromJSON(String jsonStr) {
		if (jsonStr == null) {
			return null;
		}
		DeviceCtx deviceCtx = new DeviceCtx();
		try {
			JSONObject jsn = new JSONObject(jsonStr);
			deviceCtx.mVersion = getJsonString(jsn, "version");
			deviceCtx.mUDID = getJsonString(jsn, "udid");
			deviceCtx.mOrientation = getJsonString(jsn, "orientation");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error al convertir String a JSONObject", e);
		}
		return deviceCtx;
	}

	/**
	 * putOpt skips null values, so missing fields are left out rather than stored as null.
	 */
	public JSONObject toJSON() {
		JSONObject jsn = new JSONObject();
		try {
			jsn.putOpt("version", mVersion);
			jsn.putOpt("udid", mUDID);
			jsn.putOpt("orientation", mOrientation);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error al convertir a JSONObject", e);
		}
		return jsn;
	}
}
