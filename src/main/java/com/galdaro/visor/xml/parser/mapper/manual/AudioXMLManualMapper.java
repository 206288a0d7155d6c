/*
 * Builds an Audio from one element's attributes and returns an object in every case shown here: a
 * bad region falls back to zeros and a bad idart is skipped. The remaining playback and icon
 * settings are converted one by one through LangUtils, while src is stored as given.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class AudioXMLManualMapper extends PageItemMapper<Audio, Attributes> {

    private static final String TAG = "AudioXMLManualMapper";

    @Override
    public Audio map(final Attributes attributes) {
        final Audio audio = new Audio();
        try{
        	// Arguments go to setRegion in x, y, w, h order; if any of the four is missing or
        	// non-numeric, the whole region becomes 0, 0, 0, 0 instead of a partial one.
        	audio.setRegion(Integer.valueOf(attributes.getValue("x")), Integer
        			.valueOf(attributes.getValue("y")), Integer.valueOf(attributes
        					.getValue("w")), Integer.valueOf(attributes.getValue("h")));
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	audio.setRegion(0, 0, 0, 0);
        }
        try {
            // When parseArticlesId throws NumberFormatException, the article ids stay unset and
            // mapping continues.
            audio.setArticlesId(parseArticlesId(attributes.getValue("idart")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        // The id goes through valueOfWithDefaultValue with 0 as the default argument, unlike
        // autoplay and the other numeric fields below.
        audio.setId(LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("id"), 0));
        audio.setAutoplay(LangUtils.Integer.valueOf(attributes.getValue("autoplay")));
        audio.setLocal(LangUtils.Boolean.valueOf(attributes.getValue("local")));
        audio.setLoop(LangUtils.Boolean.valueOf(attributes.getValue("loop")));
        audio.setShowControls(LangUtils.Boolean.valueOf(attributes.getValue("showcontrols")));
        audio.setSource(attributes.getValue("src"));
        audio.setShowIcon(LangUtils.Boolean.valueOf(attributes.getValue("showicon")));
        audio.setStartafter(LangUtils.Integer.valueOf(attributes.getValue("startafter")));
        audio.setIconpos(LangUtils.Integer.valueOf(attributes.getValue("iconpos")));
        return audio;
    }

}
