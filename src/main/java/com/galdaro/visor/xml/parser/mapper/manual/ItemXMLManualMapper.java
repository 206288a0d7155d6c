/*
 * Maps an item element to an Item. The check, name, sect and facingsect values are copied as
 * strings, and the two page numbers and the id are converted through LangUtils.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import android.text.TextUtils;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class ItemXMLManualMapper implements Mapper<Item, Attributes> {

	public ItemXMLManualMapper(){}

	@Override
	public Item map(final Attributes attributes) {
		final Item item = new Item();
		item.setCheck(attributes.getValue("check"));
		item.setHorzPagNum(LangUtils.Integer.valueOf(attributes.getValue("horzPagNum")));
		item.setVertPagNum(LangUtils.Integer.valueOf(attributes.getValue("vertPagNum")));
		item.setId(LangUtils.Integer.valueOf(attributes.getValue("id")));
		item.setName(attributes.getValue("name"));
		item.setSect(attributes.getValue("sect"));
		item.setFacingSect(attributes.getValue("facingsect"));
		final String strSize = attributes.getValue("size");
		// A missing or empty size gives -1, so size="" stores -1; any other value is converted by
		// LangUtils and its result is unboxed to int.
		item.setSize(TextUtils.isEmpty(strSize) ? -1 : LangUtils.Integer.valueOf(strSize).intValue());
		return item;
	}
}
