/*
 * Maps one SAX element's attributes onto a View360 region and its playback settings (autoplay,
 * start delay, delay in ms, loop and angle), converting every numeric and boolean value through
 * LangUtils. It implements Mapper directly rather than extending PageItemMapper and reads no
 * article ids.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class View360XMLManualMapper implements Mapper<View360, Attributes>{

	/* (non-Javadoc)
	 * @see com.galdaro.visor.xml.parser.mapper.Mapper#map(java
	 * .lang.Object)
	 */
	@Override
	public View360 map(Attributes attrs) {
		View360 view360 = new View360();
		// Missing coordinates are passed as whatever LangUtils returns for null; no fallback
		// region is set here.
		view360.setRegion(LangUtils.Integer.valueOf(attrs.getValue("x")), LangUtils.Integer.valueOf(attrs.getValue("y")), LangUtils.Integer.valueOf(attrs.getValue("w")), LangUtils.Integer.valueOf(attrs.getValue("h")));
		view360.setAutoplay(LangUtils.Integer.valueOf(attrs.getValue("autoplay")));
		view360.setStartafter(LangUtils.Integer.valueOf(attrs.getValue("startafter")));
		view360.setDelayms(LangUtils.Integer.valueOf(attrs.getValue("delayms")));
		view360.setLoop(LangUtils.Boolean.valueOf(attrs.getValue("loop")));
		view360.setAngle(LangUtils.Integer.valueOf(attrs.getValue("angle")));
		
		return view360;
	}
	
}
