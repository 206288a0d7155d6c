/*
 * Builds a Button from an element's attributes and returns an object in every case shown here.
 * Position and size are parsed into a region with an all-zero fallback, and article ids come from
 * the inherited parseArticlesId. The id goes through LangUtils, and every other attribute,
 * including the target geometry and the show and hide effect settings, is copied as a raw string.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.parser.mapper.PageItemMapper;

import org.xml.sax.Attributes;

public class ButtonXMLManualMapper extends PageItemMapper<Button, Attributes> {

    private static final String TAG = "ButtonXMLManualMapper";

    @Override
    public Button map(final Attributes attributes) {
        final Button button = new Button();
        try{
        	// If any of x, y, w or h is absent or not an integer, Integer.valueOf throws and the
        	// region is reset to 0, 0, 0, 0, so a button never keeps a half-set region.
        	button.setRegion(Integer.valueOf(attributes.getValue("x")), Integer
        			.valueOf(attributes.getValue("y")), Integer.valueOf(attributes
        					.getValue("w")), Integer.valueOf(attributes.getValue("h")));
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	button.setRegion(0, 0, 0, 0);
        }
        try {
            // A NumberFormatException here is printed and ignored; the button then has no article
            // ids set.
            button.setArticlesId(parseArticlesId(attributes.getValue("idart")));
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        button.setButtonsrc(attributes.getValue("buttonsrc"));
        button.setHighlightedsrc(attributes.getValue("highlightedsrc"));
        button.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
        button.setTargetsrc(attributes.getValue("targetsrc"));

        button.setTargetsrcHr(attributes.getValue("targetsrchr"));
        // Unlike x, y, w and h, the targetx, targety, targetw and targeth values stay strings and
        // are not checked as integers at this point.
        button.setTargetx(attributes.getValue("targetx"));
        button.setTargety(attributes.getValue("targety"));
        button.setTargetw(attributes.getValue("targetw"));
        button.setTargeth(attributes.getValue("targeth"));
        button.setAlwaysontop(attributes.getValue("alwaysontop"));
        button.setHidefx(attributes.getValue("hidefx"));
        button.setHidefxtime(attributes.getValue("hidefxtime"));
        button.setShowfx(attributes.getValue("showfx"));
        button.setShowfxtime(attributes.getValue("showfxtime"));

        return button;
    }
}
