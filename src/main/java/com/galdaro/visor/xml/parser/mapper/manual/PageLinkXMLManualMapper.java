/*
 * Builds a PageLink that points at an item and a page, with its region, article ids and icon
 * settings. The region falls back to zeros when any coordinate is missing or non-numeric, and a
 * bad idart is printed and skipped. A final call then adjusts the icon once all fields are set.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class PageLinkXMLManualMapper extends PageItemMapper<PageLink, Attributes> {

    private static final String TAG = "PageLinkXMLManualMapper";

    @Override
    public PageLink map(final Attributes attributes) {
        final PageLink pageLink = new PageLink();
        pageLink.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
         try{
        	// One bad or missing coordinate sets the whole region to 0, 0, 0, 0.
        	pageLink.setRegion(Integer.valueOf(attributes.getValue("x")), Integer
        			.valueOf(attributes.getValue("y")), Integer.valueOf(attributes
        					.getValue("w")), Integer.valueOf(attributes.getValue("h")));
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	pageLink.setRegion(0, 0, 0, 0);
        }
        try {
            pageLink.setArticlesId(parseArticlesId(attributes.getValue("idart")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        pageLink.setItemid(LangUtils.Integer.valueOf(attributes.getValue("itemid")));
        pageLink.setPageId(LangUtils.Integer.valueOf(attributes.getValue("pagid")));
        pageLink.setShowIcon(LangUtils.Boolean.valueOf(attributes.getValue("showicon")));
        pageLink.setIconpos(LangUtils.Integer.valueOf(attributes.getValue("iconpos")));
        // This call is kept last so it runs after the region (possibly the 0, 0, 0, 0 fallback),
        // showIcon and iconpos have all been assigned.
        pageLink.centerIconIfRegionSamllerThanMin();
        return pageLink;
    }

}
