// Stand-in for the android-plist-parser library (not served by any registry): the base of every
// parsed plist value, which knows its kind.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {

    private final PListObjectType type;

    protected PListObject(PListObjectType type) {
        this.type = type;
    }

    public PListObjectType getType() {
        return type;
    }
}
