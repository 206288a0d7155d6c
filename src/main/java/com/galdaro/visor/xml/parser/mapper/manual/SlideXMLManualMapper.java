/*
 * Builds a Slide from one SAX element's attributes, copying size, source, alternate source and id
 * as raw strings and delegating the idart value to the inherited parseArticlesId.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class SlideXMLManualMapper extends PageItemMapper<Slide, Attributes>{


    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = SlideXMLManualMapper.class
                    .getSimpleName();

            
    @Override
    public Slide map(Attributes attrs) {
        Slide slide = new Slide();
        slide.setFsze(attrs.getValue("fsze"));
        slide.setSrc(attrs.getValue("src"));
        slide.setSrchr(attrs.getValue("srchr"));
        slide.setId(attrs.getValue("id"));
        
        // A NumberFormatException from the article ids is printed and swallowed, so the slide is
        // still returned, only without articles id set.
        try {
            slide.setArticlesId(parseArticlesId(attrs.getValue("idart")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return slide;
    }

}
