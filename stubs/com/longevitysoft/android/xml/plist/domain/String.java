// Stand-in for the android-plist-parser library (not served by any registry): a plist <string>.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject implements IPListSimpleObject<java.lang.String> {

    private java.lang.String value;

    public String() {
        super(PListObjectType.STRING);
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
