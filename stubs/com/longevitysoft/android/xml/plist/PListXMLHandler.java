// Stand-in for the android-plist-parser library (not served by any registry): turns the document
// that PListXMLParser read with dd-plist into the PList domain tree (Dict, Array, String, Integer,
// Real, True, False). Dates and data, which the app never reads, are refused.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

import java.util.Map;

public class PListXMLHandler {

    private PList plist;

    /**
     * Null until a parse has finished.
     */
    public PList getPlist() {
        return plist;
    }

    /**
     * This stub takes a tree that dd-plist has already parsed, unlike the library's handler, which
     * is a SAX handler that builds the PList from XML events as the parser reads them.
     */
    void setDocument(NSObject root) {
        plist = new PList(toPListObject(root));
    }

    private static PListObject toPListObject(NSObject obj) {
        if (obj instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) obj).entrySet()) {
                dict.putConfig(entry.getKey(), toPListObject(entry.getValue()));
            }
            return dict;
        } else if (obj instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) obj).getArray()) {
                array.add(toPListObject(item));
            }
            return array;
        } else if (obj instanceof NSString) {
            com.longevitysoft.android.xml.plist.domain.String string = new com.longevitysoft.android.xml.plist.domain.String();
            string.setValue(((NSString) obj).getContent());
            return string;
        } else if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;
            if (number.isBoolean()) {
                return number.boolValue() ? new True() : new False();
            } else if (number.isInteger()) {
                com.longevitysoft.android.xml.plist.domain.Integer integer = new com.longevitysoft.android.xml.plist.domain.Integer();
                integer.setValue(number.intValue());
                return integer;
            }
            return new Real(number.floatValue());
        }
        throw new IllegalStateException("Unsupported plist value: " + (obj == null ? null : obj.getClass().getSimpleName()));
    }
}
