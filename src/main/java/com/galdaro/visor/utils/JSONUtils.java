package com.galdaro.visor.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Parse a value from a JSON object. If it's not found, null will be
     * returned.
     * 
     * @param _object
     *            The JSON object.
     * @param _key
     *            The key to search for.
     * @return The value, null if non existant or error.
     */
    public static String getJsonString(JSONObject _object, String _key) {
        // getString also turns non-string values into text, so 5 gives "5". Only a missing key or
        // a thrown JSONException gives null.
        try {
            return _object.getString(_key);
        } catch (JSONException e1) {
            // This isn't an error. It just wasn't found.
            return null;
        }
    }

    /**
     * Parse a value from a JSON object. If it's not found, null will be
     * returned.
     * 
     * @param _object
     *            The JSON object.
     * @param _key
     *            The key to search for.
     * @return The value, null if non existant or error.
     */
    public static Boolean getJsonBoolean(JSONObject _object, String _key) {
        // Accepts true/false and the strings "true"/"false" in any case. Anything else gives null.
        try {
            return _object.getBoolean(_key);
        } catch (JSONException e1) {
            // This isn't an error. It just wasn't found.
            return null;
        }
    }

}
