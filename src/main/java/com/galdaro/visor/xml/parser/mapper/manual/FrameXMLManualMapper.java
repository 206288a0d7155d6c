/*
 * Turns one frame element of a View360 into a View360.Frame that holds its id, converted through
 * LangUtils, and its src string unchanged.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class FrameXMLManualMapper implements Mapper<View360.Frame, Attributes> {

	@Override
	public View360.Frame map(final Attributes attributes) {
		final View360.Frame frame = new View360.Frame();
		frame.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
		frame.setSrc(attributes.getValue("src"));
		return frame;
	}

}
