/*
 * Builds a SlideShow from the attributes of one SAX element, converting each attribute string
 * through LangUtils helpers into region, id, timing, swipe, effect, loop, full-screen and icon
 * settings. The mapper keeps no state between calls, so one instance can map any number of
 * elements, each call returning a new SlideShow.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class SlideShowXMLManualMapper implements Mapper<SlideShow, Attributes>{

	/* (non-Javadoc)
	 * @see com.galdaro.visor.xml.parser.mapper.Mapper#map(java
	 * .lang.Object)
	 */
	@Override
	public SlideShow map(Attributes attrs) {
		SlideShow slideShow = new SlideShow();
		// Attributes.getValue returns null for an attribute the element lacks, so a missing
		// coordinate reaches setRegion as whatever LangUtils.Integer.valueOf gives for null; all
		// four values are converted before setRegion is called.
		slideShow.setRegion(LangUtils.Integer.valueOf(attrs.getValue("x")), LangUtils.Integer.valueOf(attrs.getValue("y")), LangUtils.Integer.valueOf(attrs.getValue("w")), LangUtils.Integer.valueOf(attrs.getValue("h")));
		slideShow.setId(LangUtils.Integer.valueOf(attrs.getValue("id")));
		slideShow.setAutoplay(LangUtils.Integer.valueOf(attrs.getValue("autoplay")));
		slideShow.setSwipe(LangUtils.Character.valueOf(attrs.getValue("swipe")));
		slideShow.setStartafter(LangUtils.Integer.valueOf(attrs.getValue("startafter")));
		slideShow.setDelayms(LangUtils.Integer.valueOf(attrs.getValue("delayms")));
        slideShow.setDelay(LangUtils.Integer.valueOf(attrs.getValue("delay")));
		// Effect names are kept as the raw attribute strings, null when absent, with no
		// conversion.
		slideShow.setAutoplayfx(attrs.getValue("autoplayfx"));
		slideShow.setLoop(LangUtils.Boolean.valueOf(attrs.getValue("loop")));
		slideShow.setFullscreen(LangUtils.Integer.valueOf(attrs.getValue("fullscreen"), true));
		slideShow.setFullscreenfx(attrs.getValue("fullscreenfx"));
		slideShow.setShowicon(LangUtils.Boolean.valueOf(attrs.getValue("showicon")));
		slideShow.setIconpos(LangUtils.Integer.valueOf(attrs.getValue("iconpos"), true));
		return slideShow;
	}
	
}
