/*
 * Maps the issue-level element to an IssueItems. The check string is copied, and six numeric
 * settings (the navmode, nextpag and ipad values, each with an h and a v variant) are converted
 * through LangUtils. No exception is caught here, so anything LangUtils throws reaches the caller.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class IssueItemsXMLManualMapper implements Mapper<IssueItems, Attributes>{

    @Override
    public IssueItems map(final Attributes attributes) {
        final IssueItems issueItems = new IssueItems();
        issueItems.setCheck(attributes.getValue("check"));
        issueItems.setNavmodeh(LangUtils.Integer.valueOf(attributes.getValue("navmodeh")));
        issueItems.setNavmodev(LangUtils.Integer.valueOf(attributes.getValue("navmodev")));
        issueItems.setNextpagh(LangUtils.Integer.valueOf(attributes.getValue("nextpagh")));
        issueItems.setNextpagv(LangUtils.Integer.valueOf(attributes.getValue("nextpagv")));
        issueItems.setmIpadh(LangUtils.Integer.valueOf(attributes.getValue("ipadh")));
        issueItems.setmIpadv(LangUtils.Integer.valueOf(attributes.getValue("ipadv")));
        return issueItems;
    }

}
