// Stand-in for the android-plist-parser library (not served by any registry): reads a plist
// document with dd-plist (com.dd.plist) and hands it to its PListXMLHandler, which builds the
// PList. A document that can't be read as a plist throws IllegalStateException.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    /**
     * Reads an XML, binary or ASCII plist. Errors reading the stream are thrown as they come.
     */
    public void parse(InputStream is) throws IllegalStateException, IOException {
        NSObject root;
        try {
            root = PropertyListParser.parse(is);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Not a readable plist", e);
        }
        handler.setDocument(root);
    }

    /**
     * Reads an XML plist that has already been decoded into text.
     */
    public void parse(String xml) throws IllegalStateException {
        NSObject root;
        try {
            root = XMLPropertyListParser.parse(new StringReader(xml));
        } catch (Exception e) {
            throw new IllegalStateException("Not a readable plist", e);
        }
        handler.setDocument(root);
    }
}
