/*
 * Groups media items under one id and content type, keeps running image and video counts, and
 * carries the group through Parcels. add updates the counters as each item arrives, so items must
 * go through add or addAll for the counts to match the list. The URL and title getters read the
 * list in insertion order. writeToParcel and the private constructor share one order: id, image
 * count, video count, content type, item list.
 */
package com.galdaro.rsslibrary.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Clase para guardar un grupo de multimedias relacionados con la misma noticia
 *
 */
public class MultimediaBundle implements Parcelable {

    /**
     * Package-private, so code in this package that changes the list directly bypasses the
     * counters that add keeps.
     */
    List<Multimedia> mMultimedias = new ArrayList<>();
	private int mVideoCount = 0;
	private int mImageCount = 0;

	/**
	 * Match Multimedia's image and video codes, 0 and 1, and are compared against each item's type
	 * in add.
	 */
	private static final int MEDIUM_IMAGE = 0;
	private static final int MEDIUM_VIDEO = 1;
    private Long mId;
	private Integer mContentType;

	public static final Creator<MultimediaBundle> CREATOR = new Creator<MultimediaBundle>() {
		@Override
		public MultimediaBundle createFromParcel(Parcel source) {
			return new MultimediaBundle(source);
		}

		@Override
		public MultimediaBundle[] newArray(int size) {
			return new MultimediaBundle[size];
		}
	};

    public MultimediaBundle(long articleId, int contentType) {
        mId = articleId;
        mContentType = contentType;
    }

	/**
	 * Counts are restored from the parcel as written, not recomputed from the list.
	 */
	private MultimediaBundle(Parcel parcel) {
		mId = parcel.readLong();
		mImageCount = parcel.readInt();
		mVideoCount = parcel.readInt();
		mContentType = parcel.readInt();
        mMultimedias = new LinkedList<>();
		parcel.readTypedList(mMultimedias, Multimedia.CREATOR);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The constructor always sets mId; a null would be written as -1.
        dest.writeLong(mId != null? mId: -1);
		dest.writeInt(mImageCount);
		dest.writeInt(mVideoCount);
		dest.writeInt(mContentType);
		dest.writeTypedList(getMultimedias());
	}

	private List<Multimedia> getMultimedias() {
		return mMultimedias;
	}

    public ArrayList<String> getUrls() {
		ArrayList<String> result = new ArrayList<>();
		for (Multimedia multimedia: mMultimedias) {
			result.add(multimedia.getUrl());
		}
		return result;
	}

    public ArrayList<String> getImageUrls() {
        ArrayList<String> result = new ArrayList<>();
		for (Multimedia multimedia: mMultimedias) {
			if (multimedia.getResourceType() == Multimedia.MEDIA_TYPE_IMAGE) {
				result.add(multimedia.getUrl());
			}
		}
		return result;
	}

    public ArrayList<String> getVideoUrls() {
		// Returns null for an empty bundle, whereas getUrls and getImageUrls return an empty list.
		if (mMultimedias.isEmpty()) return null;
        ArrayList<String> result = new ArrayList<>();
		for (Multimedia multimedia: mMultimedias) {
			if (Multimedia.MEDIA_TYPE_VIDEO == multimedia.getResourceType()) {
				result.add(multimedia.getUrl());
			}
		}
		return result;
	}

	/**
	 * The array length equals the item count, and each slot holds that item's title, null where
	 * unset.
	 */
	public String[] getTitles() {
		String[] resultString = new String[mMultimedias.size()];
		for (int i = 0; i < mMultimedias.size(); i++) {
			resultString[i] = mMultimedias.get(i).getTitle();
		}
		return resultString;
	}
	
	/**
	 * Example: adding items with types 0, 1 and 2 leaves an image count of 1 and a video count of
	 * 1. The audio item is listed but counted in neither.
	 */
	public void add(Multimedia media) {
		mMultimedias.add(media);
		if (media.getResourceType() == MEDIUM_IMAGE) mImageCount++;
		else if (MEDIUM_VIDEO == media.getResourceType()) mVideoCount++;
	}

	/**
	 * A null array is ignored; otherwise each element goes through add so the counters stay in
	 * step with the list.
	 */
	public void addAll(Multimedia[] media) {
		if (media == null) return;
		for (Multimedia item: media) {
			add(item);
		}
	}

	public int getImageCount() {
		return mImageCount;
	}

	public int getVideoCount() {
		return mVideoCount;
	}

	public int getContentType() {
		return mContentType;
	}
}
