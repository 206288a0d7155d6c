/*
 * Holds a category's id, group and keyword. isValid accepts it only when the keyword is non-null
 * and non-empty, logging an error otherwise, while the group may be null.
 */
package com.galdaro.rsslibrary.classes;

import android.util.Log;

public class NewsCategory {

	private final static String LOG_TAG = NewsCategory.class.getSimpleName();
	private int mId;
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	private String mGroup;
	private String mKeyword;
	
	public boolean isValid() {
		if (mKeyword == null || mKeyword.isEmpty()) {
			Log.e(LOG_TAG, "Categoría sin keyword. No se inserta");
			return false;
		}
		return true;
	}

	public String getGroup() {
		return mGroup;
	}
	public void setGroup(String mGroup) {
		this.mGroup = mGroup;
	}
	public String getKeyword() {
		return mKeyword;
	}
	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
	}
}
