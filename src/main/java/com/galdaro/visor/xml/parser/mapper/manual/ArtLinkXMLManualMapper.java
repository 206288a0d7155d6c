/*
 * Builds an ArtLink from one SAX element's attributes: the href, id, icon flag, four edge strings
 * and article ids from the inherited parseArticlesId. Each attribute is read independently, and a
 * bad idart is only logged, so a partly filled ArtLink is still returned.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import android.util.Log;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ArtLinkXMLManualMapper extends PageItemMapper<ArtLink, Attributes> {

	private static final String LOG_TAG = ButtonXMLManualMapper.class.getSimpleName();

	@Override
	public ArtLink map(final Attributes attributes) {
		final ArtLink artLink = new ArtLink();
		artLink.sethRef(attributes.getValue("href"));
		artLink.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
		// Only the exact string "1" turns the icon on; a missing attribute or any other value such
		// as "true" gives false.
		artLink.setShowIcon(attributes.getValue("showicon") != null && attributes.getValue("showicon").equals("1") ? true : false);
		// The b, l, r and t edges are stored as raw strings and are not checked as integers here.
		artLink.setB(attributes.getValue("b"));
		artLink.setL(attributes.getValue("l"));
		artLink.setR(attributes.getValue("r"));
		artLink.setT(attributes.getValue("t"));
		try {
			artLink.setArticlesId(parseArticlesId(attributes.getValue("idart")));
		} catch (final NumberFormatException e) {
			Log.e(LOG_TAG, "Button idart not valid: " + attributes.getValue("idart"), e);
		}
		return artLink;
	}
}
