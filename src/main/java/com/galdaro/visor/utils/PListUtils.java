/*
 * Reads plist XML into a PList and pulls typed values out of its Dict nodes, using an empty
 * string, false or 0 when a key is absent. It can also merge two Dicts and copy the string entries
 * of a map into a JSONObject.
 */
package com.galdaro.visor.utils;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PListUtils {

	/**
	 * Method that read and parse a PList xml file.
	 * 
	 * @return a plist
	 */
	public static PList parsePlist(InputStream fis) {
		PList plist = null;

		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);

		// A parse failure from a bad state or from I/O gives a null result after its stack trace
		// is printed. The stream goes to silentClose in every case, so callers must not reuse it.
		try {
			parser.parse(fis);
			plist = parser.getHandler().getPlist();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			IOUtils.silentClose(fis);
		}
		return plist;
	}

	/**
	 * Keys from newConfig overwrite the same keys in oldConfig, which is changed in place and
	 * returned; keys found only in oldConfig stay as they were.
	 */
	public static Dict junction(Dict newConfig, Dict oldConfig) {
		for (String key : newConfig.getConfigMap().keySet()) {
			oldConfig.putConfig(key, newConfig.getConfigMap().get(key));
		}
		return oldConfig;
	}

	public static JSONObject plistToJSON(Map<String, PListObject> plistConfig) {
		Map<String, Object> jsonConfig = new HashMap<String, Object>();

		for (Map.Entry<String, PListObject> entry : plistConfig.entrySet()) {
			// Only plist string values are copied; integers, booleans and nested dicts are left
			// out of the JSON.
			if (entry.getValue() instanceof com.longevitysoft.android.xml.plist.domain.String) {
				jsonConfig.put(entry.getKey(), ((com.longevitysoft.android.xml.plist.domain.String) (entry.getValue())).getValue());
			}
		}

		return new JSONObject(jsonConfig);
	}

	public static String getString(Dict dict, String key) {
		com.longevitysoft.android.xml.plist.domain.String defaultString = new com.longevitysoft.android.xml.plist.domain.String();
		defaultString.setValue("");
		return dict.getConfigurationWithDefault(key, defaultString).getValue();
	}
	
	public static String getString(PListObject dict){
		// The cast throws ClassCastException if the object is not a plist string.
		return ((com.longevitysoft.android.xml.plist.domain.String)dict).getValue();
	}

	public static boolean getBoolean(Dict dict, String key) {
		IPListSimpleObject booleanObject = (IPListSimpleObject) dict.getConfigurationObject(key);
		if (booleanObject != null) {
			// A value that is present must be a Boolean, or this cast throws ClassCastException.
			return (Boolean) booleanObject.getValue();
		} else {
			return false;
		}

	}

	public static int getInteger(Dict dict, String key) {
		com.longevitysoft.android.xml.plist.domain.Integer defaultInteger = new com.longevitysoft.android.xml.plist.domain.Integer();
		defaultInteger.setValue(Integer.valueOf(0));
		return dict.getConfigurationIntegerWithDefault(key, defaultInteger).getValue();

	}
}
