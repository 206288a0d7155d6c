// Stand-in for the android-plist-parser library (not served by any registry): a plist <real>.
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject implements IPListSimpleObject<Float> {

    private final Float value;

    public Real(float value) {
        super(PListObjectType.REAL);
        this.value = value;
    }

    public Float getValue() {
        return value;
    }
}
