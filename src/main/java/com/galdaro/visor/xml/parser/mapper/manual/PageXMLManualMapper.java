/*
 * Maps a page element's attributes to a Page. The bckcolor, fit, fsze, name, pdf and thmb values
 * are copied as strings. Height, width and id are converted through LangUtils.Integer, and
 * zoomable through LangUtils.Boolean, with no exception caught here.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

/**
 * Implementations of {@link com.galdaro.visor.xml.parser.mapper.Mapper Mapper}
 * for page items.
 *
 */
public class PageXMLManualMapper implements Mapper<Page, Attributes> {

	@Override
	public Page map(final Attributes attributes) {
		final Page page  = new Page();
		page.setBckcolor(attributes.getValue("bckcolor"));
		page.setFit(attributes.getValue("fit"));
		page.setFsze(attributes.getValue("fsze"));
		page.setHeight(LangUtils.Integer.valueOf(attributes.getValue("height")));
		page.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
		page.setName(attributes.getValue("name"));
		page.setPdf(attributes.getValue("pdf"));
		page.setThmb(attributes.getValue("thmb"));
		page.setWidth(LangUtils.Integer.valueOf(attributes.getValue("width")));
		page.setZoomable(LangUtils.Boolean.valueOf(attributes.getValue("zoomable")));
		return page;
	}
}
