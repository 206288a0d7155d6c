// Stand-in for the android-plist-parser library (not served by any registry): a plist <integer>.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer> {

    private java.lang.Integer value;

    public Integer() {
        super(PListObjectType.INTEGER);
    }

    public java.lang.Integer getValue() {
        return value;
    }

    public void setValue(java.lang.Integer value) {
        this.value = value;
    }
}
