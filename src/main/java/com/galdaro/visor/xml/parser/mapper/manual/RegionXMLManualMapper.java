/*
 * Parses x, y, w and h into a Region and returns null, rather than a zero-sized region, when any
 * of them fails.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class RegionXMLManualMapper implements Mapper<Region, Attributes> {

    private static final String TAG = "RegionXMLManualMapper";

	@Override
	public Region map(final Attributes attributes) {
		final Region region = new Region();
		try {
			// Each boxed result is unboxed with intValue. A missing attribute also makes
			// Integer.valueOf throw NumberFormatException, so that case returns null as well.
			region.setRect(
                    Integer.valueOf(attributes.getValue("x")).intValue(),
                    Integer.valueOf(attributes.getValue("y")).intValue(),
                    Integer.valueOf(attributes.getValue("w")).intValue(),
                    Integer.valueOf(attributes.getValue("h")).intValue()
            );
		} catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
		}
		return region;
	}
}
