/*
 * Parses a publication-type XML feed into a sorted list of PublicationType objects using Android's
 * SAX element listeners, and records in default shared preferences whether the app must update.
 * parse() registers listeners on the tpus root, on each tpu, and on the edition, addon and
 * subscription lists nested in a tpu, then hands the root to the inherited parser. The field
 * element carries the tpu being built. It is set when a tpu starts, every nested listener changes
 * it, and it is appended to the inherited listElement when that tpu ends.
 */
package com.galdaro.visor.xml.parser.publicationtype;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.VersionNameUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublicationTypesParserSax2 extends IGenericParserSax2.GenericParserSax2<PublicationType> {

	/**
	 * The tpu currently under construction; the nested listeners read it, so they only work
	 * between a tpu's start and end.
	 */
	private PublicationType element;

	public PublicationTypesParserSax2(String xml) {
		super(xml);
	}

	public PublicationTypesParserSax2(InputStream xml) {
		super(xml);
	}

	@Override
	public List<PublicationType> parse() throws IOException, SAXException, InvalidateXMLException {
		RootElement rootElement = new RootElement("tpus");

		rootElement.setElementListener(new ElementListener() {

			@Override
			public void end() {
			}

			@Override
			public void start(Attributes attributes) {
				// An empty or missing value, or exactly "0", means no update is required; any
				// other value is compared against the installed version.
				String version = attributes.getValue("andrversion");

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VisorApp.getInstance()).edit();

				if (TextUtils.isEmpty(version) || version.compareTo("0") == 0) {
					editor.putBoolean("key_must_update_app", false);
					editor.apply();
				} else {
					// An update is required when the installed version is older than the advertised one
					boolean updateApp = true;
					// Starts as true, so a version that cannot be compared still sets the update
					// flag after the exception is reported.
					try {
						updateApp = VersionNameUtils.compareTo(version) == -1;
					} catch (Exception e) {
						SystemUtils.sendHandledException(e);
					}
					editor.putBoolean("key_must_update_app", updateApp);
					editor.apply();
				}
			}
		});


		Element tpu = rootElement.getChild("tpu");

		tpu.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				element = fillTpu(attributes);
			}

			@Override
			public void end() {
				// Adding the object at the end rather than at the start means it already holds
				// every nested edition, addon and subscription.
				listElement.add(element);
			}
		});


		Element edclist = tpu.getChild("edclist");
		edclist.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end() {
			}
		});
		Element edc = edclist.getChild("edc");
		edc.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				String value = attributes.getValue("name");
				// Each edc adds its name attribute to the current tpu's editions, in document
				// order.
				element.getEditions().add(value);
			}


			@Override
			public void end() {
			}
		});


		Element addonlist = tpu.getChild("addonlist");
		addonlist.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A fresh list is created at each addonlist start, so a second addonlist inside
				// one tpu replaces the addons collected by the first.
				element.setAddonslist(new ArrayList<Addons>());
			}

			@Override
			public void end() {
			}
		});
		Element addons = addonlist.getChild("addons");
		addons.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				Addons addonObject = fillAddons(attributes);
				element.getAddonslist().add(addonObject);
			}


			@Override
			public void end() {
			}
		});

		Element availsubscriptions = tpu.getChild("availsubscriptions");
		availsubscriptions.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The lists are created only once per tpu, so several availsubscriptions blocks in
				// one tpu append to the same lists.
				if (null == element.getStoreProductIdList()) {
					element.setStoreProductIdList(new ArrayList<String>());
					element.setAvailableSubscriptions(new ArrayList<String>());
				}
			}

			@Override
			public void end() {
			}
		});


		Element option = availsubscriptions.getChild("option");
		option.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				String value = attributes.getValue("storeproductid");
				// The same product id is passed both to the store id list and to the available
				// subscriptions.
				element.getStoreProductIdList().add(value);
				element.addAvailableSubscription(value);
			}


			@Override
			public void end() {
			}
		});

		// Sorts by PublicationType's natural ordering; a null result from the inherited parse is
		// returned unchanged.
		List<PublicationType> l = super.parse(rootElement);
		if (l != null) {
			Collections.sort(l);
		}
		return l;
	}

	private PublicationType fillTpu(Attributes attributes) {
		PublicationType object = new PublicationType();

		// Underscores are stripped from idsys and namesys before the two are joined, and a missing
		// part counts as empty: idsys "ab_1" with namesys "x_y" gives "ab1xy", and with no namesys
		// it gives "ab1".
		String idsys = attributes.getValue("idsys");
		if (idsys != null) {
			idsys = idsys.replace("_", "");
		}
		String namesys = attributes.getValue("namesys");
		if (namesys != null) {
			namesys = namesys.replace("_", "");
		}

		StringBuilder builder = new StringBuilder();
		builder.append((idsys == null ? "" : idsys));
		builder.append((namesys == null ? "" : namesys));
		idsys = builder.toString();

		object.setIdsys(idsys);
		object.setId(attributes.getValue("id"));
		object.setLastcover(attributes.getValue("lastcover"));
		object.setLastcoverthmb(attributes.getValue("lastcoverthmb"));
		object.setLogo(attributes.getValue("logo"));
		object.setName(attributes.getValue("name"));

		// The helper is given 0 as the default order value.
		Integer order = LangUtils.Integer.valueOfWithDefaultValue(attributes.getValue("order"), 0);
		object.setOrder(order);

		object.setPubs(attributes.getValue("pubs"));
		object.setUrltpu(attributes.getValue("urltpu"));
		object.setLastPubDate(attributes.getValue("lastPubDate"));
		object.setFree(attributes.getValue("free"));
		object.setComment(attributes.getValue("comment"));
		object.setCategory(attributes.getValue("category"));

		return object;
	}

	/**
	 * Builds one addon from its dummies, name and edc attributes; SAX returns null for an absent
	 * attribute, so absent ones are stored as null.
	 */
	private Addons fillAddons(Attributes attributes) {
		Addons object = new Addons();
		object.setDummies(attributes.getValue("dummies"));
		object.setName(attributes.getValue("name"));
		object.setEdc(attributes.getValue("edc"));
		return object;
	}
}
