/*
 * Holds an event's application context: package name, version name, label and first-launch date.
 * toString renders these as an appctx XML fragment, and they convert to and from JSON. The default
 * constructor reads live values, while clone and the four-argument constructor copy the stored
 * ones.
 */
package com.galdaro.visor.metric.xml;

import android.content.pm.PackageManager;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCtx extends AbstractEvent implements Cloneable {
	private static final String LOG_TAG = "AppCtx";
	private String mVersion;
	private String mBid;
	private String mName;
	private String mDateInstalled;
	
	public AppCtx() {
		mBid = VisorApp.getInstance().getPackageName();
		// Null when no first-launch date is stored or no context exists, and the date tag is then
		// omitted.
		mDateInstalled = MetricManager.getFirstLaunch();
		try {
			PackageManager pkgMngr = VisorApp.getInstance().getPackageManager();
			mVersion = pkgMngr.getPackageInfo(mBid, 0).versionName;
			mName = (String) pkgMngr.getApplicationLabel(pkgMngr.getApplicationInfo(mBid, 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public AppCtx(String version, String bid, String name, String date) {
		mVersion = version;
		mBid = bid;
		mName = name;
		mDateInstalled = date;
	}
	
	/**
	 * Each getter returns an empty string for a null field, so toString just concatenates them.
	 */
	public String getVersionValue() {
		String version = "";
		if (mVersion != null)
			version = "<version>" + mVersion + "</version>";
		return version;
	}
	
	public String getBidValue() {
		String bid = "";
		if (mBid != null)
			bid = "<bid>" + mBid + "</bid>";
		return bid;
	}
	
	public String getNameValue() {
		String name = "";
		if (mName != null)
			name = "<name>" + mName + "</name>";
		return name;
	}
	
	public String getDateInstalledValue() {
		String dateINstalled = "";
		if (mDateInstalled != null)
			dateINstalled = "<dateInstalled>" + mDateInstalled + "</dateInstalled>";
		return dateINstalled;
	}
	
	public Object clone() throws CloneNotSupportedException {
		return new AppCtx(mVersion, mBid, mName, mDateInstalled);
	}

	
	public String toString() {
		StringBuffer strFormater = new StringBuffer();
		strFormater.append("<appctx>");
		strFormater.append(getVersionValue());
		strFormater.append(getBidValue());
		strFormater.append(getNameValue());
		strFormater.append(getDateInstalledValue());
		strFormater.append("</appctx>");
		return strFormater.toString();
	}
	
	/**
	 * Starts from a live AppCtx and then overwrites all four fields, and keys absent from the JSON
	 * become null. Malformed JSON keeps the live values.
	 */
	public static AppCtx fromJSON(String jsonStr) {
		if (jsonStr == null)
			return null;
		AppCtx appCtx = new AppCtx();
		try {
			JSONObject jsn = new JSONObject(jsonStr);
			appCtx.mVersion = getJsonString(jsn, "version");
			appCtx.mBid = getJsonString(jsn, "bid");
			appCtx.mName = getJsonString(jsn, "name");
			appCtx.mDateInstalled = getJsonString(jsn, "dateInstalled");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appCtx;
	}
	
	/**
	 * Android's JSONObject.put removes the key when the value is null, so null fields do not
	 * appear.
	 */
	public JSONObject toJSON() {
		JSONObject jsn = new JSONObject();
		try {
			jsn.put("version", mVersion);
			jsn.put("bid", mBid);
			jsn.put("name", mName);
			jsn.put("dateInstalled", mDateInstalled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsn;
	}
}
