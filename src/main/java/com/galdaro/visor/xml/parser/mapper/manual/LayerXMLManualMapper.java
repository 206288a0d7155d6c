/*
 * Creates a Layer that carries only its id, converted by LangUtils.Integer.valueOf with the extra
 * true argument; every other attribute of the element is ignored.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

/**
 * Implementations of {@link com.galdaro.visor.xml.parser.mapper.Mapper Mapper}
 * for layer items.
 *
 */
public class LayerXMLManualMapper implements Mapper<Layer, Attributes> {

	@Override
	public Layer map(final Attributes attributes) {
		final Layer layer  = new Layer();
		layer.setId(LangUtils.Integer.valueOf(attributes.getValue("id"),true));
		return layer;
	}
}
