/*
 * Reads and writes the notification state kept in the shared preference file named by
 * Constant.SHARED_PREF_NAME: the survey's last-modified time, whether a notification survey is
 * published, and the survey id. Each method opens the file itself and writers commit
 * synchronously, so values written here are at once visible to MASPreferences, which uses the same
 * file.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to interact with Shared Preference
 */
class NotificationPreferencesWrapper {

    private static final String LOG_TAG = NotificationPreferencesWrapper.class.getSimpleName();

    /**
     * Callers must pass the same pattern used in saveLastModified; a missing value or one that
     * does not parse yields null, which MASPreferences treats as outdated and downloads again.
     */
    static Date getLastModified(Context context, String dateFormat) {

        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Date lastUpdatedDate;
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            String dateAsString = preferences.getString(Constant.SP_LAST_MODIFIED, "");
            lastUpdatedDate = formatter.parse(dateAsString);
        } catch (ParseException e) {
            Log.w(LOG_TAG,"Error al parsear la fecha lastmodified desde SharedPreference");
            lastUpdatedDate = null;
        }
        return lastUpdatedDate;
    }

    static void saveLastModified(Context context, Date lastModify, String dateFormat) {

        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        String dateAsString = formatter.format(lastModify);
        sharedPreferenceEditor.putString(Constant.SP_LAST_MODIFIED, dateAsString);
        sharedPreferenceEditor.commit();
    }

    static void deleteLastModified(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
        sharedPreferenceEditor.remove(Constant.SP_LAST_MODIFIED);
        sharedPreferenceEditor.commit();
    }

    static void setHasNotificationPush(Context context, boolean hasNotificationPush) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
        sharedPreferenceEditor.putBoolean(Constant.SP_HAS_NOTIFICATION_PUSH, hasNotificationPush);
        sharedPreferenceEditor.commit();

        // Disabling also removes the cached notifications.json and the stored last-modified time,
        // so the next download after re-enabling fetches the survey again instead of trusting an
        // old timestamp.
        if(!hasNotificationPush){
            try {
                Utils.deleteFolder(context.getFilesDir().getAbsoluteFile()+ "/" + Constant.MAS_NOTIFICATION_FILE);
            } catch (IOException e) {
                Log.w(LOG_TAG,e);
            }
            deleteLastModified(context);
        }
    }

    static boolean hasNotificationPush(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(Constant.SP_HAS_NOTIFICATION_PUSH, false);
    }

    static void saveSurveyPush(Context context, String surveyId){
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
        // The id is stored as an int, so a non-numeric survey id throws NumberFormatException
        // here.
        sharedPreferenceEditor.putInt(Constant.SP_SURVEY, Integer.parseInt(surveyId));
        sharedPreferenceEditor.commit();
    }

    static int getSurveyPushPush(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no survey id has been stored.
        return preferences.getInt(Constant.SP_SURVEY, 0);
    }
}
