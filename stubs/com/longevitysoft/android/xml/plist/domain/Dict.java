// Stand-in for the android-plist-parser library (not served by any registry): a plist <dict>.
// Its entries are kept sorted by key. A key with dots ("a.b.c") is a path through nested dicts.
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;
import java.util.TreeMap;

public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> configMap = new TreeMap<java.lang.String, PListObject>();

    public Dict() {
        super(PListObjectType.DICT);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /**
     * Null when a step of the path is missing or is not a dict.
     */
    public PListObject getConfigurationObject(java.lang.String key) {
        PListObject obj = this;
        for (java.lang.String step : key.split("\\.")) {
            if (!(obj instanceof Dict)) {
                return null;
            }
            obj = ((Dict) obj).configMap.get(step);
        }
        return obj;
    }

    /**
     * Null for a missing key; a value that is not a string throws ClassCastException.
     */
    public String getConfiguration(java.lang.String key) {
        return (String) getConfigurationObject(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value != null ? value : defaultValue;
    }

    public Integer getConfigurationIntegerWithDefault(java.lang.String key, Integer defaultValue) {
        Integer value = (Integer) getConfigurationObject(key);
        return value != null ? value : defaultValue;
    }

    public Array getConfigurationArray(java.lang.String key) {
        return (Array) getConfigurationObject(key);
    }
}
