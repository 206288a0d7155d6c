/*
 * Parses plist resources from the test classpath and reads them through PListUtils' dotted-path
 * getters, which return "", false or 0 for missing keys, and through the section reader used for
 * the RSS sections. junction copies one parsed layer over another in place. A plist that does not
 * parse gives null.
 */
package com.galdaro.visor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdaro.AppTestRunner;
import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.classes.dao.SectionPlistDAO;
import com.longevitysoft.android.xml.plist.domain.Dict;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class PListUtilsTest {

    private static Dict parse(String resource) {
        // The resource must exist and its root must be a dict, or the cast fails.
        InputStream in = PListUtilsTest.class.getResourceAsStream(resource);
        return (Dict) PListUtils.parsePlist(in).getRootElement();
    }

    @Test
    public void readsNestedValuesAndTheRssSectionsOfAConfigPlist() {
        Dict config = parse("/plist/config.plist");

        // Each dot steps into a nested dict, so this reads viewer_base from URL inside common.
        assertEquals("http://127.0.0.1:8080/kiosk/", PListUtils.getString(config, "common.URL.viewer_base"));
        assertTrue(PListUtils.getBoolean(config, "common.options.herramientas"));
        assertEquals(30, PListUtils.getInteger(config, "common.options.reloginTime"));

        // The sections array sits under rss; the second section, at index 1, has order number 1.
        Section[] sections = new SectionPlistDAO(null, config.getConfigurationArray("rss.sections")).findAllSections();
        assertEquals(2, sections.length);
        assertEquals("Economía", sections[1].getName());
        assertEquals(1, sections[1].getOrderNum());
    }

    @Test
    public void missingKeysReadAsDefaultsAndALaterLayerOverridesKeys() {
        Dict config = parse("/plist/config.plist");
        assertEquals("", PListUtils.getString(config, "common.URL.missing"));
        assertFalse(PListUtils.getBoolean(config, "common.options.gigya"));
        assertEquals(0, PListUtils.getInteger(config, "common.nothing.here"));
        assertNull(config.getConfigurationArray("rss.channels"));

        // The layer replaces the whole rss dict with a string, while common, absent from the
        // layer, keeps its values, as the reloginTime check shows.
        Dict layer = (Dict) PListUtils.parsePlist(new ByteArrayInputStream(
                "<plist><dict><key>rss</key><string>off</string></dict></plist>".getBytes(StandardCharsets.UTF_8)))
                .getRootElement();
        PListUtils.junction(layer, config);
        assertEquals("off", PListUtils.getString(config, "rss"));
        assertEquals(30, PListUtils.getInteger(config, "common.options.reloginTime"));
    }

    @Test
    public void aBrokenPlistGivesNoPlist() {
        // Unclosed tags give null rather than an exception.
        assertNull(PListUtils.parsePlist(new ByteArrayInputStream("<plist><dict>".getBytes(StandardCharsets.UTF_8))));
    }
}
