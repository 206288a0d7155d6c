// Stand-in for the android-plist-parser library (not served by any registry): a plist value that
// holds one plain Java value (string, number or boolean).
package com.longevitysoft.android.xml.plist.domain;

public interface IPListSimpleObject<E> {

    E getValue();
}
