/*
 * Builds a WebLink from a SAX element's attributes: id, region, article ids, icon visibility and
 * position, local flag and href. Region and article-id parse errors are printed and replaced or
 * skipped so the link is still returned.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class WebLinkXMLManualMapper extends PageItemMapper<WebLink, Attributes>{


    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = WebLinkXMLManualMapper.class
                    .getSimpleName();

            
    @Override
    public WebLink map(Attributes attrs) {
        WebLink webLink = new WebLink();
        webLink.setId(LangUtils.Integer.valueOf(attrs.getValue("id")));
        // Any missing or non-numeric coordinate throws NumberFormatException before setRegion, so
        // the whole region falls back to 0,0,0,0.
        try {
            int x = Integer.valueOf(attrs.getValue("x"));
            int y = Integer.valueOf(attrs.getValue("y"));
            int w = Integer.valueOf(attrs.getValue("w"));
            int h = Integer.valueOf(attrs.getValue("h"));
            webLink.setRegion(x, y, w, h);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            webLink.setRegion(0, 0, 0, 0);
        }
        try {
            webLink.setArticlesId(parseArticlesId(attrs.getValue("idart")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // showicon is the one boolean here converted with a second argument of true; local uses
        // the one-argument form.
        webLink.setShowIcon(LangUtils.Boolean.valueOf(attrs.getValue("showicon"), true));
        webLink.setIconpos(LangUtils.Integer.valueOf(attrs.getValue("iconpos")));
        // Called after both the region and the icon position have been assigned.
        webLink.centerIconIfRegionSamllerThanMin();
        webLink.setLocal(LangUtils.Boolean.valueOf(attrs.getValue("local")));
        webLink.setHref(attrs.getValue("href"));
        return webLink;
    }


}
