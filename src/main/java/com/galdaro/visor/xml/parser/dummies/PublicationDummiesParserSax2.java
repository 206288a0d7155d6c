package com.galdaro.visor.xml.parser.dummies;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;

import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.parser.IGenericParserSax2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublicationDummiesParserSax2 extends IGenericParserSax2.GenericParserSax2<DummyType> {

	public PublicationDummiesParserSax2(String urlXML) {

		super(urlXML);
	}

	public PublicationDummiesParserSax2(InputStream uriXML) {

		super(uriXML);
	}

	/**
	 * Expected nesting is dummies > dummy > addonlist > addons. A dummy joins the list only when
	 * its end tag closes, so its addons are already attached.
	 */
	public List<DummyType> parse() throws IOException, SAXException {

		RootElement parser = new RootElement("dummies");
		Element dummies = parser.getChild("dummy");
		dummies.setElementListener(new ElementListener() {

			public void start(Attributes attributes) {

				element = fillDummyType(attributes);
			}

			public void end() {

				listElement.add((DummyType) element);
			}
		});

		Element addonlist = dummies.getChild("addonlist");
		addonlist.setElementListener(new ElementListener() {

			// Each addonlist replaces the dummy's list, so a second addonlist in one dummy drops
			// the addons read before it.
			public void start(Attributes attributes) {

				((DummyType) element).setAddonlist(new ArrayList<Addons>());
			}

			public void end() {

			}
		});

		Element addons = addonlist.getChild("addons");
		addons.setElementListener(new ElementListener() {

			// An addons element relies on its enclosing addonlist having created the list first.
			public void start(Attributes attributes) {

				Addons addon = fillAddons(attributes);
				((DummyType) element).getAddonlist().add(addon);
			}

			public void end() {

			}
		});

		return super.parse(parser);
	}

	/**
	 * Attributes missing from the element leave the matching fields null.
	 */
	private DummyType fillDummyType(Attributes attributes) {

		DummyType data = new DummyType();
		data.setCover(attributes.getValue("cover"));
		data.setCoverthmb(attributes.getValue("coverthmb"));
		data.setDownload(attributes.getValue("download"));
		data.setId(attributes.getValue("id"));
		data.setName(attributes.getValue("name"));
		data.setPreview(attributes.getValue("preview"));
		return data;
	}

	private Addons fillAddons(Attributes attributes) {

		Addons addon = new Addons();
		addon.setDummies(attributes.getValue("dummies"));
		addon.setName(attributes.getValue("name"));
		return addon;
	}
}
