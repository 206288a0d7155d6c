/*
 * Maps one SAX element's attributes onto a Strip: numeric id, timing, step, dimension and spacing
 * values go through LangUtils, text fields such as source, direction and disposition are copied as
 * given, and article ids come from the inherited parseArticlesId. Each call creates and returns a
 * fresh Strip.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class StripXMLManualMapper extends PageItemMapper<Strip, Attributes> {
    
    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = StripXMLManualMapper.class
                    .getSimpleName();
    
    
    @Override
    public Strip map(Attributes attrs) {
        Strip strip = new Strip();
        // Only the id is converted with an explicit default of 0; every other numeric attribute
        // here uses the single-argument LangUtils conversion.
        strip.setId(LangUtils.Integer.valueOfWithDefaultValue(attrs.getValue("id"), 0));
        strip.setAutoplay(LangUtils.Integer.valueOf(attrs.getValue("autoplay")));
        strip.setStartafter(LangUtils.Integer.valueOf(attrs.getValue("startafter")));
        strip.setDelayms(LangUtils.Integer.valueOf(attrs.getValue("delayms")));
        strip.setStep(LangUtils.Integer.valueOf(attrs.getValue("step")));
        strip.setSrc(attrs.getValue("src"));
        strip.setSrchr(attrs.getValue("srchr"));
        strip.setDirection(attrs.getValue("direction"));
        strip.setDisposition(attrs.getValue("disposition"));
        strip.setDimension(LangUtils.Integer.valueOf(attrs.getValue("dimension")));
        strip.setDistX(LangUtils.Integer.valueOf(attrs.getValue("distX")));
        strip.setDistY(LangUtils.Integer.valueOf(attrs.getValue("distY")));
        
        // If the idart value cannot be parsed, the stack trace is printed and the strip is
        // returned without articles id, so one bad list does not drop the whole strip.
        try {
            strip.setArticlesId(parseArticlesId(attrs.getValue("idart")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return strip;
    }

}
