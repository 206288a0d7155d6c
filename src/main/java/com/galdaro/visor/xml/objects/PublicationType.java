/*
 * A serializable publication type (title) model filled from parsed XML. It holds display metadata,
 * relative cover paths that are resolved against the base URL urltpu, a free flag parsed from
 * text, and product ids and addons. It also keeps the list of available subscriptions that
 * Publication.getStoreProductIdList filters against. Instances sort by their order value.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublicationType implements Comparable<PublicationType>, Serializable {

	private static final long serialVersionUID = -6856669654744250868L;
	private String id;
	private String idsys;
	private String lastcover;
	private String lastcoverthmb;
	private String logo;
	private String name;
	private String lastPubDate;
	private Integer order;
	private String pubs;
	/**
	 * Base URL that the relative cover paths are appended to; it is set either directly or by
	 * parsing a string.
	 */
	private URL urltpu;

	private List<String> editions = new ArrayList<String>();
	private String comment;
	private String category;
	private boolean free = false;

	private List<String> storeProductIdList = new ArrayList<String>();
	/**
	 * The ids that store product ids are checked against in Publication.getStoreProductIdList,
	 * either by exact match or by the wildcard substring match.
	 */
	private List<String> availableSubscriptions = new ArrayList<String>();

	private List<Addons> addons = new ArrayList<Addons>();

    private final String LOG_TAG = PublicationType.class.getSimpleName();

	public String getIdsys() {
		return idsys;
	}

	public void setIdsys(String idsys) {
		this.idsys = idsys;
	}

	public String getLastcover() {
		return lastcover;
	}

	public void setLastcover(String lastcover) {
		this.lastcover = lastcover;
	}

	public String getLastcoverthmb() {
		return lastcoverthmb;
	}

	/**
	 * Construye la URL absoluta de la miniatura de la portada del Tpu.
	 * @return la URL absoluta de la miniatura de la portada del Tpu.
     */
	public String getLastcoverthmbURL() {
		// Validación para que no aparezca una excepción.
		if (urltpu == null) {
			// The error is logged and an empty string returned, so callers must handle "" as "no
			// cover".
			Log.e(LOG_TAG, "urltpu es null, esto no debe pasar nunca.");
			return "";
		}

		// Plain string concatenation with no separator added, so lastcoverthmb must start where
		// the URL text ends. getLastcoverURL builds its result the same way.
		return urltpu.toString() + lastcoverthmb;
	}

	/**
	 * Construye la URL absoluta de la portada del Tpu.
	 * @return la URL absoluta de la portada del Tpu.
	 */
	public String getLastcoverURL() {
		if (urltpu == null) {
			Log.e(LOG_TAG, "urltpu es null, esto no debe pasar nunca.");
			return "";
		}

		return urltpu.toString() + lastcover;
	}

	public void setLastcoverthmb(String lastcoverthmb) {
		this.lastcoverthmb = lastcoverthmb;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getPubs() {
		return pubs;
	}

	public void setPubs(String pubs) {
		this.pubs = pubs;
	}

	public URL getUrltpu() {
		return urltpu;
	}

	public void setUrltpu(URL urltpu) {
		this.urltpu = urltpu;
	}


	/**
	 * When the string is not a valid URL, the stack trace is printed and urltpu keeps its previous
	 * value.
	 */
	public void setUrltpu(String url) {
		try {
			this.urltpu = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Only a value of exactly one character equal to "1" gives true. Null, "", "0" and "10" all
	 * give false.
	 */
	public void setFree(String free) {
		if (free == null || free.length() != 1) {
			this.free = false;
		}
		else {
			this.free = free.equalsIgnoreCase("1") ? true : false;
		}
	}


	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}


	public boolean isFree() {
		return free;
	}

	public List<String> getEditions() {
		return editions;
	}

	public void setEditions(List<String> edis) {
		this.editions = edis;
	}

	public List<String> getStoreProductIdList() {
		return storeProductIdList;
	}

	public void setStoreProductIdList(List<String> storeProductIdList) {
		this.storeProductIdList = storeProductIdList;
	}


	public List<Addons> getAddonslist() {
		return addons;
	}

	public void setAddonslist(List<Addons> addons) {
		this.addons = addons;
	}

	public void setLastPubDate(String lastPubDate) {
		this.lastPubDate = lastPubDate;
	}

	public String getLastPubDate() {
		return this.lastPubDate;
	}

	/**
	 * Returns "" for a null or empty value. Otherwise the value is parsed as yyyyMMdd and
	 * re-rendered as "d MMM yyyy", with the month abbreviated in the device locale. If parsing
	 * fails, the raw string is returned unchanged.
	 */
	public String getLastPubDateFormatted() {
		if (TextUtils.isEmpty(this.lastPubDate)) {
			return "";
		}

		// Valor por defecto.
		String lastPubDateFormatted = this.getLastPubDate();

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

		try {
			Date lastPubDate = sdf1.parse(this.getLastPubDate());
			lastPubDateFormatted = sdf2.format(lastPubDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return lastPubDateFormatted;
	}

	@Override
	public String toString() {
		return "PublicationType [id=" + id
				+ ", idsys=" + idsys
				+ ", lastcover=" + lastcover
				+ ", lastcoverthmb=" + lastcoverthmb
				+ ", logo=" + logo
				+ ", name=" + name
				+ ", lastPubDate=" + lastPubDate
				+ ", order=" + order
				+ ", pubs=" + pubs
				+ ", urltpu=" + urltpu
				+ ", editions=" + editions
				+ ", storeProductIdList=" + storeProductIdList
				+ ", addons=" + addons
				+ "]";
	}


	@Override
	public int compareTo(PublicationType tpu) {
		// Sorts in ascending order of the order field; both objects must have a non-null order.
		return this.order.compareTo(tpu.getOrder());
	}

	public void setAvailableSubscriptions(List<String> availableSubscriptions) {
		this.availableSubscriptions = availableSubscriptions;
	}

	public List<String> getAvailableSubscriptions() {
		return this.availableSubscriptions;
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addAvailableSubscription(String productId) {
		this.availableSubscriptions.add(productId);
	}


}
