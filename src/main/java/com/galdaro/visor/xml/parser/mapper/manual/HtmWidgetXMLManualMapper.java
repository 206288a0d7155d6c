/*
 * Builds an Htmwidget from an element's attributes: a region with an all-zero fallback, article
 * ids when idart parses, then the id, local and transparent flags, url, startafter and autoplay.
 * Each numeric or boolean field goes through LangUtils. Only the region and idart failures are
 * caught here, and the widget is still returned in both of those cases.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class HtmWidgetXMLManualMapper extends PageItemMapper<Htmwidget, Attributes> {

    private static final String TAG = "HtmWidgetXMLManualMapper";

    @Override
    public Htmwidget map(final Attributes attributes) {
        final Htmwidget htmwidget = new Htmwidget();
        try{
        	// Integer.valueOf also throws for a missing attribute, so a widget with no x, y, w or
        	// h gets the region 0, 0, 0, 0.
        	htmwidget.setRegion(Integer.valueOf(attributes.getValue("x")), Integer
        			.valueOf(attributes.getValue("y")), Integer.valueOf(attributes
        					.getValue("w")), Integer.valueOf(attributes.getValue("h")));
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	htmwidget.setRegion(0, 0, 0, 0);
        }
        try {
        	htmwidget.setArticlesId(parseArticlesId(attributes.getValue("idart")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        // Passes null as the default id, the same as the embedded mapper.
        htmwidget.setId(LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("id"),null));
        htmwidget.setLocal(LangUtils.Boolean.valueOf(attributes.getValue("local")));
        htmwidget.setTransparent(LangUtils.Boolean.valueOf(attributes.getValue("transparent")));
        htmwidget.setUrl(attributes.getValue("url"));
        htmwidget.setStartafter(LangUtils.Integer.valueOf((attributes.getValue("startafter"))));
        htmwidget.setAutoplay(LangUtils.Integer.valueOf(attributes.getValue("autoplay")));

        return htmwidget;
    }
}
