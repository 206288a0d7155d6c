/*
 * Mutable record for one feed article, filled through setters and checked with isValid. Besides
 * text fields such as title, body, encoded content, author and XML, it tracks parsed, favorite,
 * restricted and read flags, an order number, a content type stored as a MEDIA_TYPE ordinal, and
 * five free auxiliary strings. No setter checks its input, so isValid is the only check. It
 * reports whether the required fields are present and only gives a meaningful answer once the
 * fields are filled.
 */
package com.galdaro.rsslibrary.classes;

import android.text.TextUtils;
import android.util.Log;

public class Article {

	private static final String LOG_TAG = Article.class.getSimpleName();
	
	// Media types
	public static int IMAGE = 0;
	/**
	 * Codes overlap across groups: 1 is both IMAGE_PNG and VIDEO, and 2 is both AUDIO and
	 * VIDEO_MP4, so a value only means something together with the group it is read in.
	 */
	public static int IMAGE_JPEG = IMAGE;
	public static int IMAGE_PNG = 1;
	public static int AUDIO = 2;
	public static int VIDEO = 1;
	public static int VIDEO_MP4 = 2, VIDEO_AVI = 3, VIDEO_FLV = 4, VIDEO_M4V = 5; 
	/**
	 * Its ordinals 0 to 5 are what mContentType stores; the int media codes above are a separate
	 * scheme.
	 */
	public enum MEDIA_TYPE {NONE, IMAGE_SINGLE, IMAGE_GALLERY, VIDEO_SINGLE, VIDEO_GALLERY, MIXED}
	
	private int mId;
	private int mArticleId;
	private int mChannel;
	private long mPubDate;
	private long mLastModified;
	private boolean mParsed = false;
	private boolean mFavorite = false;
	private boolean mRestricted = false;
	/**
	 * Starts at Integer.MAX_VALUE, so an article whose order was never set compares after every
	 * set order in an ascending int comparison.
	 */
	private int mOrderNum = Integer.MAX_VALUE;
	/**
	 * Holds a MEDIA_TYPE ordinal rather than one of the int media codes above, and defaults to
	 * NONE, which is 0.
	 */
	private int mContentType = MEDIA_TYPE.NONE.ordinal();
	private String mGuid;
	private String mLocation;
    private String mLink;
    private String mImage;
	private String mTitle;
	private String mFrontTitle;
	private String mFrontSubTitle;
	private String mFrontLabel;
	private String mBody;
    private String mContentEncoded;
	private String mAuthor;
	private String mXmlEncrypted;
	private String mXml;
	private String mSearchField;

	/* auxiliar fields */
	private String mAux1;
    private String mAux2;
    private String mAux3;
    private String mAux4;
    private String mAux5;

	private boolean mRead = false;
	/**
	 * Separate from mContentType; nothing in this class keeps the two in step.
	 */
	private int mMediaType;
	/**
	 * Kept apart from mChannel: setChannelId and setChannel write different fields, so reading one
	 * after setting only the other returns its default 0.
	 */
	private int mChannelId;

	/**
	 * Runs three checks in order and stops at the first failure, logging one error each time. The
	 * article needs some content, then a non-empty title, then a non-null guid.
	 */
	public boolean isValid() {
		// Content counts as present if body or image is non-empty or contentEncoded is non-null.
		// An empty contentEncoded therefore passes: body null, image "" and contentEncoded "" gets
		// past this check.
		if (TextUtils.isEmpty(mBody) && TextUtils.isEmpty(mImage) &&
                mContentEncoded == null) {
			Log.e(LOG_TAG, "Noticia sin descripcion y sin imágen. No se inserta");
			return false;
		} 
		// Both null and "" fail the title check, unlike the guid check below.
		if (mTitle == null || mTitle.isEmpty()) {
			Log.e(LOG_TAG, "Noticia sin titulo. No se inserta");
			return false;
		}
		// Only null is rejected here; an empty guid passes.
		if (mGuid == null) {
			Log.e(LOG_TAG, "Noticia sin identificador. No se inserta");
			return false;
		}
		return true;
	}

	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public int getArticleId() {
		return mArticleId;
	}
	public void setArticleId(int articleId) {
		this.mArticleId = articleId;
	}
	public long getPubDate() {
		return mPubDate;
	}
	public void setPubDate(long mPubDate) {
		this.mPubDate = mPubDate;
	}
	public long getLastModified() {
		return mLastModified;
	}
	public void setLastModified(long mLastModified) {
		this.mLastModified = mLastModified;
	}
	public String getLocation() {
		return mLocation;
	}
	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getFrontTitle() {
		return mFrontTitle;
	}
	public void setFrontTitle(String frontTitle) {
		this.mFrontTitle = frontTitle;
	}
	public String getFrontSubTitle() {
		return mFrontSubTitle;
	}
	public void setFrontSubTitle(String frontSubTitle) {
		this.mFrontSubTitle = frontSubTitle;
	}
	public String getFrontLabel() {
		return mFrontLabel;
	}
	public void setFrontLabel(String frontLabel) {
		this.mFrontLabel = frontLabel;
	}
	public String getBody() {
		return mBody;
	}
	public void setBody(String body) {
		this.mBody = body;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public boolean isParsed() {
		return mParsed;
	}
	public void setParsed(boolean parsed) {
		this.mParsed = parsed;
	}
	public boolean isRestricted() {
		return mRestricted;
	}
	public void setRestricted(boolean restricted) {
		this.mRestricted = restricted;
	}
	public String getXmlEncrypted() {
		return mXmlEncrypted;
	}
	public void setXmlEncrypted(String xml) {
		this.mXmlEncrypted = xml;
	}
	public String getGuid() {
		return mGuid;
	}
	public void setGuid(String guid) {
		this.mGuid = guid;
	}
	public int getOrderNum() {
		return mOrderNum;
	}
	public void setOrderNum(int orderNum) {
		this.mOrderNum = orderNum;
	}
    /** Content type
     * <pre>
     * 0: NONE,
     * 1: IMAGE_SINGLE
     * 2: IMAGE_GALLERY
     * 3: VIDEO_SINGLE
     * 4: VIDEO_GALLERY
     * 5: MIXED
     * </pre>
     */
	public int getContentType() {
		return mContentType;
	}
	/**
	 * Accepts any int; values outside 0 to 5 match no MEDIA_TYPE ordinal.
	 */
	public void setContentType(int contentType) {
		this.mContentType = contentType;
	}
	public boolean isFavorite() {
		return mFavorite;
	}
	public void setFavorite(boolean favorite) {
		this.mFavorite = favorite;
	}
	public int getChannel() {
		return mChannel;
	}
	public void setChannel(int channel) {
		this.mChannel = channel;
	}
	public String getXml() {
		return mXml;
	}
	public void setXml(String xml) {
		this.mXml = xml;
	}
	public String getSearchField() {
		return mSearchField;
	}
	public void setSearchField(String searchField) {
		this.mSearchField = searchField;
	}
	public String getImage() {
		return mImage;
	}
	public void setImage(String image) {
		this.mImage = image;
	}
	public String getLink() {
		return mLink;
	}
	public void setLink(String link) {
		this.mLink = link;
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean read) {
		this.mRead = read;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mediaType) {
		this.mMediaType = mediaType;
	}

	public String getAux1() {
		return mAux1;
	}

	public void setAux1(String aux1) {
		this.mAux1 = aux1;
	}

    public String getAux2() {
        return mAux2;
    }

    public void setAux2(String aux2) {
        this.mAux2 = aux2;
    }

    public String getAux3() {
        return mAux3;
    }

    public void setAux3(String aux3) {
        this.mAux3 = aux3;
    }

    public String getAux4() {
        return mAux4;
    }

    public void setAux4(String aux4) {
        this.mAux4 = aux4;
    }

    public String getAux5() {
        return mAux5;
    }

    public void setAux5(String aux5) {
        this.mAux5 = aux5;
    }

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

    public int getChannelId() {
        return mChannelId;
    }

    public String getContentEncoded() {
        return mContentEncoded;
    }

    public void setContentEncoded(String contententEncoded) {
        this.mContentEncoded = contententEncoded;
    }
}
