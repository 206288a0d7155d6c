/*
 * Holds the shared preference file name, preference keys, endpoint addresses and cache file name
 * that the notification preference classes share, so every reader and writer of a stored value
 * uses the same key.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

public final class Constant {

    public static final String URL_BASE_KEY = "urlBaseKey";
    public static final String SHARED_PREF_NAME = "galdaro";

    public static final String MAS_DEBUG_ACTIVATE_URL = "https://api.vendor.example/rest/";

    public final static String MAS_SURVEYS_URL = "https://api.vendor.example/devicerequest/rest/appprefs";
    public final static String MAS_NOTIFICATION_URL = "https://api.vendor.example/devicerequest/notificationparameters/";
    public final static String MAS_NOTIFICATION_FILE = "notifications.json";
    public final static String MAS_SURVEY_TYPE_NOTIFICATION_PUSH = "notification_pref";

    public final static String SP_LAST_MODIFIED = "sp_last_modified";
    public final static String SP_HAS_NOTIFICATION_PUSH = "sp_has_notification_push";
    public final static String SP_SURVEY = "sp_survey";

    /**
     * Wraps the survey type string that marks the notification-preference survey; its single
     * constant carries MAS_SURVEY_TYPE_NOTIFICATION_PUSH.
     */
    public enum MasSurveyTypes {
        NOTIFICATION_PUSH(MAS_SURVEY_TYPE_NOTIFICATION_PUSH);

        private String value;

        MasSurveyTypes(String value){
            this.value = value;
        }
    }

}
