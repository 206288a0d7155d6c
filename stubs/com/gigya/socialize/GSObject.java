// Stand-in for the Gigya SDK's GSObject (the sign-in service can't be had here): a key/value
// object that holds real values and writes them out as JSON.
package com.gigya.socialize;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GSObject {

    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public void put(String key, int value) {
        mValues.put(key, value);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        if (!mValues.containsKey(key)) {
            throw new GSKeyNotFoundException(key);
        }
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }

    public String toJsonString() {
        return new JSONObject(mValues).toString();
    }
}
