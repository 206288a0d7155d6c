// Stand-in for the android-plist-parser library (not served by any registry): a plist <true/>.
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject implements IPListSimpleObject<Boolean> {

    public True() {
        super(PListObjectType.TRUE);
    }

    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
