// Stand-in for the android-plist-parser library (not served by any registry): a plist <array>, an
// ordered list of plist values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject {

    private final List<PListObject> items = new ArrayList<PListObject>();

    public Array() {
        super(PListObjectType.ARRAY);
    }

    public void add(PListObject item) {
        items.add(item);
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Iterator<PListObject> iterator() {
        return items.iterator();
    }

    public Object[] toArray() {
        return items.toArray();
    }
}
