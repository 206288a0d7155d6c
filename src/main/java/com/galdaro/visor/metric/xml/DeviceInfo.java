/*
 * Collects hardware facts for an event and renders them as a deviceinfo fragment of key/value
 * tags. Each entry is a key element followed by a string element, or by true or false for
 * booleans. The default constructor fills platform, hardware model, total memory and Bluetooth
 * presence. Platform string and CPU frequency come only from the five-argument constructor or
 * fromJSON. Null strings are omitted from both XML and JSON, while the Bluetooth flag is always
 * written.
 */
package com.galdaro.visor.metric.xml;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.galdaro.visor.utils.IOUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends AbstractEvent implements Cloneable {
	private static final String LOG_TAG = "DeviceInfo";
	public String mPlatform;
	public String mHwmodel;
	public String mPlatformString;
	public String mCPUFrequency;
	public String mTotalMemory;
	public boolean mBluetooth;

	/**
	 * Returns the buffer holding the key tag so callers can append the value element after it.
	 */
	private StringBuffer createKeyTag(String key) {
		StringBuffer bffr = new StringBuffer();
		bffr.append("<key>").append(key).append("</key>");
		return bffr;
	}

	/**
	 * Example: key "platform", value "Android" and tag "string" give
	 * <key>platform</key><string>Android</string>.
	 */
	private String createStringTag(String key, String value, String strTag) {
		return createKeyTag(key).append("<" + strTag + ">").append(value)
				.append("</" + strTag + ">").toString();
	}

	/**
	 * Booleans use empty elements: true gives <key>bluetooth</key><true/>.
	 */
	private String createBooleanTag(String key, boolean value) {
		StringBuffer bffr = createKeyTag(key);
		if (value)
			bffr.append("<true/>");
		else
			bffr.append("<false/>");
		return bffr.toString();
	}

	public DeviceInfo() {
		mPlatform = "Android";
		// Joins the hardware name and the model with a space.
		mHwmodel = "" + Build.HARDWARE + " " + Build.MODEL;
		mTotalMemory = getTotalRAM();
		// True when the device has a Bluetooth adapter at all, whether or not it is switched on.
		mBluetooth = BluetoothAdapter.getDefaultAdapter() != null;
	}

	public DeviceInfo(String platform, String hwModel, String version,
			String frequency, String memory) {
		mPlatform = platform;
		mHwmodel = hwModel;
		mPlatformString = version;
		mCPUFrequency = frequency;
		mTotalMemory = memory;
	}

	/**
	 * Returns the whole first line of /proc/meminfo as text, or null if reading fails. The reader
	 * is closed in every case.
	 */
	private String getTotalRAM() {
		RandomAccessFile reader = null;
		String memTotal = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			memTotal = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			IOUtils.silentClose(reader);
		}
		return memTotal;
	}

	public String getPlatformValue() {
		String platform = "";
		if (mPlatform != null)
			platform = createStringTag("platform", mPlatform, "string");
		return platform;
	}

	public String getHwmodelValue() {
		String hwmodel = "";
		if (mHwmodel != null)
			hwmodel = createStringTag("hwmodel", mHwmodel, "string");
		return hwmodel;
	}

	public String getPlatformStringValue() {
		String platform = "";
		if (mPlatformString != null)
			platform = createStringTag("platformString", mPlatformString,
					"string");
		return platform;
	}

	public String getCpuFrequencyValue() {
		String frequency = "";
		if (mCPUFrequency != null)
			frequency = createStringTag("cpuFrequency", mCPUFrequency, "string");
		return frequency;
	}

	public String getTotalMemoryValue() {
		String totalmemory = "";
		if (mTotalMemory != null)
			totalmemory = createStringTag("totalMemory", mTotalMemory, "string");
		return totalmemory;
	}

	/**
	 * Unlike the string getters, this always yields a tag, since a primitive boolean cannot be
	 * null.
	 */
	public String getBluetoothValue() {
		return createBooleanTag("bluetooth", mBluetooth);
	}

	/**
	 * mBluetooth is not a constructor parameter, so it is copied after construction.
	 */
	public Object clone() throws CloneNotSupportedException {
		DeviceInfo copy = new DeviceInfo(mPlatform, mHwmodel, mPlatformString,
				mCPUFrequency, mTotalMemory);
		copy.mBluetooth = mBluetooth;
		return copy;
	}

	public String toString() {
		StringBuffer strFormater = new StringBuffer();
		strFormater.append("<deviceinfo>");
		strFormater.append(getPlatformValue());
		strFormater.append(getHwmodelValue());
		strFormater.append(getPlatformStringValue());
		strFormater.append(getCpuFrequencyValue());
		strFormater.append(getTotalMemoryValue());
		strFormater.append(getBluetoothValue());
		strFormater.append("</deviceinfo>");
		return strFormater.toString();
	}
	
	/**
	 * Starts from a live DeviceInfo, so /proc/meminfo and the Bluetooth adapter are read before
	 * the JSON values replace them. String keys absent from the JSON become null, and malformed
	 * JSON keeps the live values.
	 */
	public static DeviceInfo fromJSON(String jsonStr) {
		if (jsonStr == null)
			return null;
		DeviceInfo deviceInfo = new DeviceInfo();
		try {
			JSONObject jsn = new JSONObject(jsonStr);
			deviceInfo.mPlatform = getJsonString(jsn, "platform");
			deviceInfo.mHwmodel = getJsonString(jsn, "hwmodel");
			deviceInfo.mPlatformString = getJsonString(jsn, "platformString");
			deviceInfo.mCPUFrequency = getJsonString(jsn, "cpuFrequency");
			deviceInfo.mTotalMemory = getJsonString(jsn, "totalMemory");
			deviceInfo.mBluetooth = getJsonBoolean(jsn, "bluetooth");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}
	
	public JSONObject toJSON() {
		JSONObject jsn = new JSONObject();
		try {
			jsn.putOpt("platform", mPlatform);
			jsn.putOpt("hwmodel", mHwmodel);
			jsn.putOpt("platformString", mPlatformString);
			jsn.putOpt("cpuFrequency", mCPUFrequency);
			jsn.putOpt("totalMemory", mTotalMemory);
			// The boolean is boxed and never null, so bluetooth is written even when false.
			jsn.putOpt("bluetooth", mBluetooth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsn;
	}
}
