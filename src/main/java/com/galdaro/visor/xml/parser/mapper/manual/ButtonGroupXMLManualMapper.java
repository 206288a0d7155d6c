/*
 * Copies a button group element's default and allowselfdeactivate attributes as raw strings and
 * converts its id through LangUtils, passing 0 as the default.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ButtonGroupXMLManualMapper implements Mapper<ButtonGrp, Attributes> {

    @Override
    public ButtonGrp map(final Attributes attributes) {
        final ButtonGrp buttonGrp = new ButtonGrp();
        buttonGrp.setDefault(attributes.getValue("default"));
        buttonGrp.setAllowselfdeactivate(attributes.getValue("allowselfdeactivate"));
        buttonGrp.setId(LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("id"), 0));
        return buttonGrp;
    }
}
