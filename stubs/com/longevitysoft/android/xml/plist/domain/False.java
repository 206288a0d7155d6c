// Stand-in for the android-plist-parser library (not served by any registry): a plist <false/>.
package com.longevitysoft.android.xml.plist.domain;

public class False extends PListObject implements IPListSimpleObject<Boolean> {

    public False() {
        super(PListObjectType.FALSE);
    }

    public Boolean getValue() {
        return Boolean.FALSE;
    }
}
