/*
 * Mutable record for one feed channel. It holds a name, enabled and locked flags, feed and source
 * types, a URL, data, images, ordering values, a section id and sync times. Its feed type is an
 * int compared against the CHANNEL_TYPE_* constants. getChannelType turns it into the private
 * CHANNEL_TYPE enum: values 0 to 4 index the enum directly and 6 is special-cased.
 */
package com.galdaro.rsslibrary.classes;

public class Channel {


	/**
	 * Codes 0 to 3 equal the CHANNEL_TYPE ordinals. The media list code is 6 while its enum
	 * ordinal is 4, and no constant uses 4 or 5.
	 */
	public final static int CHANNEL_TYPE_ARTICLES = 0;
	public final static int CHANNEL_TYPE_SEARCH = 1;
	public final static int CHANNEL_TYPE_FAVORITE = 2;
	public final static int CHANNEL_TYPE_WEB = 3;
	public final static int CHANNEL_TYPE_MEDIA_LIST = 6;

	private enum CHANNEL_TYPE {ARTICLES, SEARCH, FAVORITE, WEB, MEDIA_LIST};

	/**
	 * Public, so it can be read or written directly as well as through getId and setId.
	 */
	public int _id;
	private String	mName;
	private boolean mEnabled;
	/**
	 * Read by getChannelType, which only succeeds when this is 0 to 4 or 6.
	 */
	private int mFeedType;
	private int mFeedSourceType;
	private long mLastModified;
	private String mChannelProperties;
	private String mImageLeftOn;
	private String mImageLeftOff;

	private String mUrl;
	private String mData;
	private int mOrderNum;
	private long mLastSync;
    private int mHomeOrder;

    private boolean mLocked;
	private int mSectionId;
	
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public boolean isEnabled() {
		return mEnabled;
	}
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}
	public int getFeedType() {
		return mFeedType;
	}
	public void setFeedType(int feedType) {
		this.mFeedType = feedType;
	}
	public int getFeedSourceType() {
		return mFeedSourceType;
	}
	public void setFeedSourceType(int feedSource) {
		this.mFeedSourceType = feedSource;
	}
	public long getLastModified() {
		return mLastModified;
	}
	public void setLastModified(long lastModified) {
		this.mLastModified = lastModified;
	}
	public String getChannelProperties() {
		return mChannelProperties;
	}
	public void setChannelProperties(String channelProperties) {
		this.mChannelProperties = channelProperties;
	}
	public String getImageLeftOn() {
		return mImageLeftOn;
	}
	public void setImageLeftOn(String imageLeftOn) {
		this.mImageLeftOn = imageLeftOn;
	}
	public String getImageLeftOff() {
		return mImageLeftOff;
	}
	public void setImageLeftOff(String imageLeftOff) {
		this.mImageLeftOff = imageLeftOff;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getData() {
		return mData;
	}
	public void setData(String data) {
		this.mData = data;
	}
	public int getOrderNum() {
		return mOrderNum;
	}
	public void setOrderNum(int orderNum) {
		this.mOrderNum = orderNum;
	}
	public long getLastSync() {
		return mLastSync;
	}
	public void setLastSync(long lastSync) {
		this.mLastSync = lastSync;
	}
	public void setHomeOrder(int homeOrder) {
		this.mHomeOrder = homeOrder;
	}
	public int getHomeOrder() {
		return mHomeOrder;
	}
	public void setLocked(boolean locked) {
		this.mLocked = locked;
	}
	public boolean isLocked() {
		return mLocked;
	}
	public int getSectionId() {
		return mSectionId;
	}
	public void setSectionId(int sectionId) {
		this.mSectionId = sectionId;
	}
	/**
	 * CHANNEL_TYPE_MEDIA_LIST maps to MEDIA_LIST; otherwise indexes the enum by mFeedType, so only
	 * feed types 0 to 4 map to a value. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public CHANNEL_TYPE getChannelType() {
		// This test must come before the array index because 6 lies past the last ordinal 4. For
		// example, feed type 2 falls through to FAVORITE, while 6 returns here.
		if (mFeedType == CHANNEL_TYPE_MEDIA_LIST) return CHANNEL_TYPE.MEDIA_LIST;
		return CHANNEL_TYPE.values()[mFeedType];
	}
}
