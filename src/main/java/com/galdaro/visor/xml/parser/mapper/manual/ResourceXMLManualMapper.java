/*
 * Maps a resource element to an RsrcType. The check and id values are kept as strings, so the id
 * is not parsed as a number here, and only size is converted through LangUtils.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ResourceXMLManualMapper implements Mapper<RsrcType, Attributes> {

	@Override
	public RsrcType map(final Attributes attributes) {
		final RsrcType rsrcType = new RsrcType();
		rsrcType.setCheck(attributes.getValue("check"));
		rsrcType.setId(attributes.getValue("id"));
		rsrcType.setSize(LangUtils.Integer.valueOf(attributes.getValue("size")));
		return rsrcType;
	}
}
