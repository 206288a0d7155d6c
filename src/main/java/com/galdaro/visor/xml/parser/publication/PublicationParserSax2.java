/*
 * Parses a publications XML document with android.sax listeners into one Publications object,
 * added to the inherited result list when the root element closes. Opening the root also stores in
 * default shared preferences whether the app must update, using VersionNameUtils on the
 * andrversion attribute. Each pub element becomes a Publication held in the inherited element
 * field while its addon lists, addons and subscription options are attached, and is added to the
 * root object when it closes. The listeners depend on SAX order: root start before any pub, pub
 * start before its children.
 */
package com.galdaro.visor.xml.parser.publication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.VersionNameUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.Publications;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class PublicationParserSax2 To parse the pubs.xml
 */
public class PublicationParserSax2 extends IGenericParserSax2.GenericParserSax2<Publications> {

	/** The mPubs. */
	private Publications mPubs;

	/**
	 * Instantiates a new publication parser sax2.
	 *
	 * @param pConext            pConext
	 * @param pXmlReceived            xmlReceived
	 */
	public PublicationParserSax2(Context pConext, String pXmlReceived) {
		super(pXmlReceived);
	}

	/**
	 * Instantiates a new publication parser sax2.
	 * @param pAssetStream            assertsStream
	 */
	public PublicationParserSax2(InputStream pAssetStream) {
		super(pAssetStream);
	}

	/**
	 * Every listener is attached to the element tree before super.parse runs, since android.sax
	 * only calls handlers registered before parsing begins.
	 */
	@Override
	public List<Publications> parse() throws IOException, SAXException,
			InvalidateXMLException {
		// PUBS ELEMENTS
		RootElement pubs = new RootElement("pubs");
		pubs.setElementListener(new ElementListener() {
			@Override
			public void end() {
				// Runs after every pub has closed, so mPubs holds all publications of the
				// document.
				listElement.add(mPubs);
			}

			@Override
			public void start(Attributes attributes) {
				String andrVersion = attributes.getValue("andrversion");
				SharedPreferences.Editor ed = PreferenceManager
						.getDefaultSharedPreferences(VisorApp.getInstance())
						.edit();

				// If andr version is String empty, or "0", not need forcing
				// update
				if (TextUtils.isEmpty(andrVersion)
						|| andrVersion.compareTo("0") == 0) {
					ed.putBoolean("key_must_update_app", false);
					// commit writes the flag synchronously before parsing continues.
					ed.commit();
				} else {
					// Starts as true so that if the version comparison throws, the exception is
					// reported and the preference still records that an update is needed.
					boolean mustUpdateApp = true;
					try {
						// An update is flagged only when compareTo returns exactly -1; any other
						// result stores false.
						mustUpdateApp = (VersionNameUtils
								.compareTo(andrVersion) == -1);
					} catch (Exception e1) {
						SystemUtils.sendHandledException(e1);
					}
					ed.putBoolean("key_must_update_app", mustUpdateApp);
					ed.commit();
				}
				// A new Publications is created on the root start; the pub end listener appends to
				// it and the root end hands it to the result list.
				mPubs = new Publications();
				mPubs.setNext(attributes.getValue("next"));
				mPubs.setPrev(attributes.getValue("prev"));
			}

		});

		Element pub = pubs.getChild("pub");
		pub.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				// element is the inherited field read by all child listeners; it is overwritten on
				// each pub start and never cleared, so it refers to the latest pub begun.
				element = fillPub(attributes);
			}

			@Override
			public void end() {
				mPubs.addPublication((Publication) element);
			}

		});

		Element addonlist = pub.getChild("addonlist");
		// The start replaces the publication's addon list with a fresh empty ArrayList for the
		// addons listener to append to; a second addonlist in the same pub would discard earlier
		// addons.
		addonlist.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				((Publication) element).setAddonlist(new ArrayList<Addons>());
			}

			@Override
			public void end() {
			}
		});

		Element addons = addonlist.getChild("addons");
		// Each addons element is filled and appended to the list created by its enclosing
		// addonlist start.
		addons.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				Addons addon = null;
				addon = fillAddons(attributes);
				((Publication) element).getAddonlist().add(addon);
			}

			@Override
			public void end() {
			}
		});

		/**
		 * SUBSCRIPTIONS ---> STORE PRODUCT ID
		 */
		Element subscriptions = pub.getChild("subscriptions");
		subscriptions.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end() {
			}
		});
		// Each option adds its storeproductid, null when the attribute is absent, to the
		// publication being read.
		Element subscriptionOption = subscriptions.getChild("option");
		subscriptionOption.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				String storeProdId = attributes.getValue("storeproductid");
				((Publication) element).addStoreProductIdList(storeProdId);
			}

			@Override
			public void end() {
			}
		});

		/**
		 * Subscriptions at root level: their store product ids are added to
		 * the current publication.
		 */
		Element multiplesubscriptions = pubs
				.getChild("subscriptions");
		// Because element is not reset at pub end, options under a root-level subscriptions go to
		// the last pub started before them.
		multiplesubscriptions.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
			}

			@Override
			public void end() {
			}
		});
		Element multiplesubscriptionOption = multiplesubscriptions
				.getChild("option");
		multiplesubscriptionOption.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				String storeProdId = attributes.getValue("storeproductid");
				((Publication) element).addStoreProductIdList(storeProdId);
			}

			@Override
			public void end() {
			}
		});
		// The parsing itself and the returned list come from the inherited parse, driven by the
		// listeners registered above.
		return super.parse(pubs);

	}

	/**
	 * Fill publication
	 * 
	 * @param attributes
	 *            attributes for
	 * @return the publication object.
	 */
	private Publication fillPub(Attributes attributes) {
		Publication pub = new Publication();
		pub.setCover(attributes.getValue("cover"));
		pub.setCoverthmb(attributes.getValue("coverthmb"));
		pub.setDate(attributes.getValue("date"));
		pub.setDummies(attributes.getValue("dummies"));
		pub.setIdPub(attributes.getValue("id"));
		pub.setName(attributes.getValue("name"));
		pub.setNum(attributes.getValue("num"));
		pub.setProductid(attributes.getValue("productid"));

		// Both start empty so that when market shops are ignored the publication gets empty
		// strings, not null or the attribute values.
		String storeProductId = "";
		String consumId = "";
		// When market shops are ignored, the store product id and consum id stay empty
		if (!AppConfig.ignoreMarketShops()) {
			storeProductId = attributes.getValue("storeproductid");
			// consumid is not passed through parserStoreProductId, so it is stored exactly as
			// read, null when absent.
			consumId = attributes.getValue("consumid");
			storeProductId = parserStoreProductId(storeProductId);
		}
		pub.setStoreproductid(storeProductId);
		pub.setConsumid(consumId);
		return pub;
	}

	/**
	 * Fill addons.
	 * 
	 * @param attributes
	 *            the attributes
	 * @return the addons
	 */
	private Addons fillAddons(Attributes attributes) {
		Addons addon = new Addons();
		addon.setDummies(attributes.getValue("dummies"));
		addon.setName(attributes.getValue("name"));
		// edc defaults to "*" when the attribute is absent: no edc attribute gives "*", while
		// edc="A" gives "A".
		addon.setEdc(attributes.getValue("edc") == null ? "*" : attributes
				.getValue("edc"));
		return addon;
	}

	/**
	 * Maps a store product id of "$unavailable$" (ignoring case) to an empty
	 * string; any other value is returned unchanged.
	 */
	private String parserStoreProductId(String productId) {
		// A null id passes through unchanged; the comparison ignores case, so "$UNAVAILABLE$" also
		// becomes empty.
		if (productId != null
				&& productId.equalsIgnoreCase("$unavailable$")) {
			productId = "";
		}
		return productId;
	}
}
