/*
 * Maps an element's attributes to an Art, or to null when the id or any of the l, t, r, b edges is
 * missing or not an integer, so callers must handle a null result.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ArtXMLManualMapper implements Mapper<Art, Attributes> {

    private static final String TAG = "ArtXMLManualMapper";

    @Override
    public Art map(final Attributes attributes) {
        final Art art = new Art();
        try {
            // Integer.valueOf throws NumberFormatException for a missing (null) attribute as well
            // as for text such as "12px", so both cases return null.
            art.setId(Integer.valueOf(attributes.getValue("id")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        art.setShowIcon("1".equals(attributes.getValue("showicon")));
        try {
        	// All four edges are parsed into locals before setRegion, so one failure leaves the
        	// region unset; for l=10 t=20 r=110 b=80 the call is setRegion(10, 20, 110, 80).
        	final int l = Integer.valueOf(attributes.getValue("l"));
        	final int t = Integer.valueOf(attributes.getValue("t"));
        	final int r = Integer.valueOf(attributes.getValue("r"));
        	final int b = Integer.valueOf(attributes.getValue("b"));
            art.setRegion(l, t, r, b);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return art;
    }
}
