/*
 * Fills an Embeded from one element: a region from x, y, w and h with a zero fallback, article ids
 * from idart, the embedded content's offset and size, and two source strings. Parse failures in
 * the region or idart are printed and do not stop the mapping, so an object is returned in every
 * case shown here.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class EmbeddedXMLManualMapper extends PageItemMapper<Embeded, Attributes> {

    private static final String TAG = "EmbeddedXMLManualMapper";

    @Override
    public Embeded map(final Attributes attributes) {
        final Embeded embeded = new Embeded();
        try{
        	// All four coordinates must parse; one bad or missing value discards the others and
        	// sets the region to 0, 0, 0, 0.
        	embeded.setRegion(Integer.valueOf(attributes.getValue("x")), Integer
        			.valueOf(attributes.getValue("y")), Integer.valueOf(attributes
        					.getValue("w")), Integer.valueOf(attributes.getValue("h")));
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	embeded.setRegion(0, 0, 0, 0);
        }
        try {
            embeded.setArticlesId(parseArticlesId(attributes.getValue("idart")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        // Offset and embedded size use the one-argument LangUtils conversion, with no catch around
        // them.
        embeded.setOffx(LangUtils.Integer.valueOf(attributes.getValue("offx")));
        embeded.setOffy(LangUtils.Integer.valueOf(attributes.getValue("offy")));
        embeded.setEmbededw(LangUtils.Integer.valueOf(attributes.getValue("embededw")));
        embeded.setEmbededh(LangUtils.Integer.valueOf(attributes.getValue("embededh")));
        embeded.setSrc(attributes.getValue("src"));
        embeded.setSrchr(attributes.getValue("srchr"));
        // The default argument for id is null here, where the audio and button-group mappers pass
        // 0.
        embeded.setId(LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("id"),null));

        return embeded;
    }
}
