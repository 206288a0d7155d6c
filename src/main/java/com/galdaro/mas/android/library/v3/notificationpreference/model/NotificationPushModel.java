package com.galdaro.mas.android.library.v3.notificationpreference.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of a notification category: {"id":"1","title":"…","subtitle":"…"}. The option keys
 * are not named anywhere else in the code; these are assumed.
 */
public class NotificationPushModel {

    private static final String ID_ATTR_JSON = "id";
    private static final String TITLE_ATTR_JSON = "title";
    private static final String SUBTITLE_ATTR_JSON = "subtitle";

    private String mId;
    private String mTitle;
    private String mSubtitle;
    /**
     * True when the user had this option selected before (set from the stored selection).
     */
    private boolean mIsPersisted;

    /**
     * id and title are required; a numeric id is read as its decimal text.
     */
    public NotificationPushModel(JSONObject jsonOption) throws JSONException {
        mId = jsonOption.getString(ID_ATTR_JSON);
        mTitle = jsonOption.getString(TITLE_ATTR_JSON);
        mSubtitle = jsonOption.optString(SUBTITLE_ATTR_JSON);
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public boolean isPersisted() {
        return mIsPersisted;
    }

    public void setIsPersisted(boolean isPersisted) {
        mIsPersisted = isPersisted;
    }
}
