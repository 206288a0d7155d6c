/*
 * Builds an ObjectOverlay from an element's attributes: geometry, id, image sources, the movable
 * value, show and hide effects with their timings, and article ids. Numbers are converted through
 * LangUtils, several with an extra true argument. Only the idart step is wrapped in a catch, so
 * the overlay is still returned when its article ids cannot be parsed.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ObjectOverlayXMLManualMapper extends PageItemMapper<ObjectOverlay, Attributes> {

	private static final String TAG = "ObjectOverlayXMLManualMapper";

	@Override
	public ObjectOverlay map(final Attributes attributes) {
		final ObjectOverlay objectOverlay = new ObjectOverlay();
		// Unlike the other page-item mappers, the region here goes through LangUtils rather than
		// Integer.valueOf, and this method has no zero fallback for it.
		objectOverlay.setRegion(
				LangUtils.Integer.valueOf(attributes.getValue("x")), 
				LangUtils.Integer.valueOf(attributes.getValue("y")), 
				LangUtils.Integer.valueOf(attributes.getValue("w")), 
				LangUtils.Integer.valueOf(attributes.getValue("h")));
		objectOverlay.setId(LangUtils.Integer.valueOf(attributes.getValue("id"), true));
		objectOverlay.setSrc(attributes.getValue("src"));
		objectOverlay.setSrchr(attributes.getValue("srchr"));
		// The movable value uses the one-argument conversion, while the timing and hide fields
		// below pass true.
		objectOverlay.setMovable(LangUtils.Integer.valueOf(attributes.getValue("movable")));
		objectOverlay.setShowfx(attributes.getValue("showfx"));
		objectOverlay.setShowfxtime(LangUtils.Integer.valueOf(attributes.getValue("showfxtime"), true));
		objectOverlay.setShowdelay(LangUtils.Integer.valueOf(attributes.getValue("showdelay"), true));
		objectOverlay.setHide(LangUtils.Integer.valueOf(attributes.getValue("hide"), true));
		objectOverlay.setHidedelay(LangUtils.Integer.valueOf(attributes.getValue("hidedelay"), true));        
		objectOverlay.setHidefx(attributes.getValue("hidefx"));
		objectOverlay.setHidefxtime(LangUtils.Integer.valueOf(attributes.getValue("hidefxtime"), true));
		try {
			objectOverlay.setArticlesId(parseArticlesId(attributes.getValue("idart")));
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		}
		return objectOverlay;
	}
}
