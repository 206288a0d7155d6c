/*
 * Describes one media item linked to an article id, with resource type codes 0, 1 and 2 for image,
 * video and audio. As a Parcelable it can be passed through Android Parcels. writeToParcel and the
 * private Parcel constructor must handle the thirteen fields in the same order, and CREATOR is the
 * entry that rebuilds items. Numeric fields are boxed Integers so they can be unset. When written,
 * null becomes -1, so a round trip turns unset numbers into -1.
 */
package com.galdaro.rsslibrary.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Multimedia implements Parcelable {

	/**
	 * Codes compared against getResourceType. MultimediaBundle counts 0 as image and 1 as video,
	 * and counts 2 as neither.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;



	/**
	 * Used when reading from a Parcel, including by MultimediaBundle's readTypedList.
	 * createFromParcel delegates to the private constructor, and newArray only allocates an empty
	 * array.
	 */
	public static final Creator<Multimedia> CREATOR = new Creator<Multimedia>() {
		@Override
		public Multimedia createFromParcel(Parcel source) {
			return new Multimedia(source);
		}

		@Override
		public Multimedia[] newArray(int size) {
			return new Multimedia[size];
		}
	};

	/**
	 * Leaves every field null; set the resource type before calling getResourceType.
	 */
	public Multimedia() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Ints and strings are
	 * interleaved, so moving one line would shift every later value. An Integer that was null when
	 * written comes back as -1: an unset width arrives as -1, not null.
	 */
	private Multimedia(Parcel parcel) {
		_id = parcel.readInt();
		mArticleId = parcel.readInt();
		mMimeType = parcel.readString();
		mResourceType = parcel.readInt();
		mUrl = parcel.readString();
		mTitle = parcel.readString();
		mDiskPath = parcel.readString();
		mQuality = parcel.readString();
		mIndexInXML = parcel.readInt();
		mTeaser = parcel.readString();
		mPreview = parcel.readString();
		mWidth = parcel.readInt();
		mHeight = parcel.readInt();
	}

	public Integer _id;

	private Integer mArticleId;
	private String mMimeType;
	private Integer mResourceType;
	private String mUrl;
	private String mTitle;
	private String mDiskPath;
	private String mQuality;
	private Integer mIndexInXML;
	private String mTeaser;
	private String mPreview;
	private Integer mWidth;
	private Integer mHeight;



	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt cannot take null, so each boxed Integer is written as its value or as -1. Each
		// string passes through isValid before writeString.
		dest.writeInt(_id != null? _id: -1);
		dest.writeInt(mArticleId != null? mArticleId: -1);
		dest.writeString(isValid(mMimeType)? "": mMimeType);
		dest.writeInt(mResourceType != null? mResourceType: -1);
		dest.writeString(isValid(mUrl)? "": mUrl);
		dest.writeString(isValid(mTitle)? "": mTitle);
		dest.writeString(isValid(mDiskPath)? "":mDiskPath);
		dest.writeString(isValid(mQuality)? "":mQuality);
		dest.writeInt(mIndexInXML != null? mIndexInXML: -1);
		dest.writeString(isValid(mTeaser)? "":mTeaser);
		dest.writeString(isValid(mPreview)? "":mPreview);
		dest.writeInt(mWidth != null? mWidth: -1);
		dest.writeInt(mHeight != null? mHeight: -1);
	}

	/**
	 * Returns true only for a non-null string of length zero; both null and non-empty strings give
	 * false.
	 */
	private boolean isValid(String parcelString) {
		return parcelString != null && parcelString.isEmpty();
	}

	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}

	public Integer getArticleId() {
		return mArticleId;
	}
	public void setArticleId(Integer articleId) {
		this.mArticleId = articleId;
	}
	public String getMimeType() {
		return mMimeType;
	}
	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}
	/**
	 * Unboxes mResourceType, so the field must be set first. On a fresh instance it is null and
	 * this throws NullPointerException, and the same holds when MultimediaBundle.add calls it.
	 */
	public int getResourceType() {
		return mResourceType;
	}
	public void setResourceType(int resourceType) {
		this.mResourceType = resourceType;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getDiskPath() {
		return mDiskPath;
	}
	public void setDiskPath(String diskPath) {
		this.mDiskPath = diskPath;
	}
	public String getQuality() {
		return mQuality;
	}
	public void setQuality(String mQuality) {
		this.mQuality = mQuality;
	}
	public Integer getIndexInXML() {
		return mIndexInXML;
	}
	public void setIndexInXML(Integer indexInXML) {
		this.mIndexInXML = indexInXML;
	}
	public String getTeaser() {
		return mTeaser;
	}
	public void setTeaser(String teaser) {
		this.mTeaser = teaser;
	}
	public String getPreview() {
		return mPreview;
	}
	public void setPreview(String preview) {
		this.mPreview = preview;
	}
	public Integer getWidth() {
		return mWidth;
	}
	public void setWidth(Integer width) {
		this.mWidth = width;
	}
	public Integer getHeight() {
		return mHeight;
	}
	public void setHeight(Integer height) {
		this.mHeight = height;
	}

}
