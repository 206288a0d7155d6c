// Stand-in for the android-plist-parser library (not served by any registry): the kind of a
// parsed plist value.
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
    DICT,
    ARRAY,
    STRING,
    INTEGER,
    REAL,
    TRUE,
    FALSE
}
