/*
 * Holds the data for one menu tile: its type, target URL, label, the icon names for the normal and
 * selected states, visibility, whether it opens in a browser, and access data. The access data
 * covers subscription codes, ars codes, Google Play shop codes, available hours and a no-access
 * message. The on and off calls flip a flag that getIcon reads to choose between the two icon
 * names. Beyond that choice there is no logic; every other method just stores or returns a field.
 */
package com.galdaro.visor.fragments;

import java.util.LinkedList;
import java.util.List;

public class TileMenu {

	public enum TileType {
		LOGIN,
		ABOUT, BOOKSTORE, SETTINGS, WEB_LINK, TOOLS, REFRESH
	};

	private boolean mVisible = true;
	private TileType mType;
	private String mUrl;
	private String mDisplayText;
	private String mIconOffName;
	private String mIconOnName;
	private boolean mOpenOnBrowser;
	/**
	 * These lists start empty, and the getters return the same list objects, so any change a
	 * caller makes shows up in the tile.
	 */
	private List<String> mSuscriptionCodes = new LinkedList<String>();
	private List<String> mArsCodes = new LinkedList<String>();
	private List<String> mGooglePlayShopsCodes = new LinkedList<String>();
	private String mAvailableHours;
	private String mNoAccessMessage;

	/**
	 * Starts false, so getIcon returns the normal icon until on() is called.
	 */
	private boolean mOn;

	public TileMenu() {

	}

	public TileMenu(TileType type, String url, String displayText, String iconNameNormal, String iconNameSelected) {
		// The five-argument form always makes the tile visible.
		this(type, url, displayText, iconNameNormal, iconNameSelected, true);
	}

	/**
	 * @param type
	 * @param url
	 * @param displayText
	 * @param iconNameNormal
	 * @param iconNameSelected
	 * @param visible
	 */
	public TileMenu(TileType type, String url, String displayText, String iconNameNormal, String iconNameSelected,
			boolean visible) {
		this();
		this.mType = type;
		this.mUrl = url;
		this.mDisplayText = displayText;
		this.mIconOffName = iconNameNormal;
		// New tiles start off, so the first icon drawn is iconNameNormal.
		this.mOn = false;
		this.mIconOnName = iconNameSelected;
		this.mVisible = visible;
	}

	public TileType getType() {
		return mType;
	}

	public void setType(TileType type) {
		this.mType = type;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setIconNormal(String iconName) {
		this.mIconOffName = iconName;
	}

	public void setIconSelected(String onName) {
		this.mIconOnName = onName;
	}

	public String getDisplayText() {
		return mDisplayText;
	}

	public void setDisplayText(String displayText) {
		this.mDisplayText = displayText;
	}

	/**
	 * @param subscriptionCode
	 *            the subscriptionCode to set
	 */
	public void addSuscriptionCode(String subscriptionCode) {
		this.mSuscriptionCodes.add(subscriptionCode);
	}

	/**
	 * @return the subscriptionCodes
	 */
	public List<String> getSuscriptionCodes() {
		return mSuscriptionCodes;
	}

	/**
	 * @param arsCode
	 *            the arsCode to set
	 */
	public void addArsCodes(String arsCode) {
		this.mArsCodes.add(arsCode);
	}

	/**
	 * @return the arsCodes
	 */
	public List<String> getArsCodes() {
		return mArsCodes;
	}

	/**
	 * @param googlePlayShopsCodes
	 *            the googlePlayShopsCodes to set
	 */
	public void setGooglePlayShopsCodes(List<String> googlePlayShopsCodes, String availableHours) {
		// Unlike the add methods, this swaps in the caller's list instead of appending to the
		// current one, and it sets the available hours in the same call.
		this.mGooglePlayShopsCodes = googlePlayShopsCodes;
		this.mAvailableHours = availableHours;
	}

	/**
	 * @return the googlePlayShopCodes
	 */
	public List<String> getGooglePlayShopsCodes() {
		return mGooglePlayShopsCodes;
	}

	/**
	 * @return the mNoAccessMessage
	 */
	public String getNoAccessMessage() {
		return mNoAccessMessage;
	}

	/**
	 * @param noAccessMessage
	 *            the mNoAccessMessage to set
	 */
	public void setmNoAccessMessage(String noAccessMessage) {
		this.mNoAccessMessage = noAccessMessage;
	}

	public String getAvailableHours() {
		return mAvailableHours;
	}

	/**
	 * @param openOnBrowser
	 *            the openOnBrowser to set
	 */
	public void setOpenOnBrowser(boolean openOnBrowser) {
		this.mOpenOnBrowser = openOnBrowser;
	}

	/**
	 * @return the openOnBrowser
	 */
	public boolean openOnBrowser() {
		return mOpenOnBrowser;
	}

	/**
	 * Devuelve el icono a pintar dependiendo del estado.
	 */
	public String getIcon() {
		// After on() this returns the selected icon name; after off() or at construction it
		// returns the normal one. A tile made with the no-argument constructor has both names null
		// until they are set.
		return mOn ? mIconOnName : mIconOffName;
	}

	public void on() {
		mOn = true;
	}

	public void off() {
		mOn = false;
	}

	public boolean isOn() {
		return mOn;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
