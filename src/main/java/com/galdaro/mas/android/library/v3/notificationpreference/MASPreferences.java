/*
 * Fetches the notification categories a user can opt into, stores which ones the user checked or
 * left unchecked, and reports the choice as an event. downloadNotifications asks the survey
 * endpoint, through NotificationCalls, for the published notification survey. It downloads that
 * survey only when its last-modified time is newer than the stored one, and otherwise falls back
 * to the cached notifications.json in the app's files directory. Selections are kept in the shared
 * preference file as slash-joined strings and intersected with the current survey IDs before being
 * set on the returned model, while NotificationPreferencesWrapper holds the survey id,
 * last-modified time and enabled flag these steps read and write.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationGroupsModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysListModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class MASPreferences {

    private static final String LOG_TAG = MASPreferences.class.getSimpleName();

    /**
     * Absolute path of the app's internal files directory; notifications.json is read from here
     * and written here by NotificationCalls.
     */
    private final String APP_FILE_DIR;
    private static final String SELECTED_PREFERENCE_KEY = "pushNotification";
    private static final String SEPARATOR = "/";
    /**
     * Key under which the IDs the user left unchecked are stored, separately from the checked
     * ones.
     */
    private static final String UNSELECTED_PREFERENCE_KEY = "unsetlectedPushNotifications";
    private SharedPreferences preferences;
    /**
     * Survey endpoint with "/Android/" and the app id appended, built once in the constructor and
     * used for every survey and notification request.
     */
    private String URL_BASE;



    private Context context;
    private NotificationCalls calls;


    MASPreferences(Context context, String survey_path, String appId){
        this.context = context;
        calls = new NotificationCalls();
        preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        APP_FILE_DIR = context.getFilesDir().getAbsolutePath();
        Log.i(LOG_TAG, survey_path);
        // Example: with appId "42" the base becomes survey_path + "/Android/42".
        URL_BASE = makeSurveyURL(survey_path, appId);
        Log.i(LOG_TAG, URL_BASE);
    }

    /**
     * Instantiates the Preference class.
     *
     * @param context                Android context
     * @param appId                  Application id
     */
    public static MASPreferences init(Context context, String appId) {
        // Uses the default survey endpoint from Constant.
        return new MASPreferences(context, Constant.MAS_SURVEYS_URL, appId);
    }

    public static MASPreferences init(Context context, String survey_path, String appId){
        return new MASPreferences(context, survey_path, appId);
    }

    /**
     * Creates the UI fragment
     */
    public NotificationsFragment newFragmentInstance(){
        return new NotificationsFragment();
    }

    public NotificationsFragment newFragmentInstance(int layout_id){
        return NotificationsFragment.newInstance(layout_id);
    }

    /**
     * Creates the UI fragment (V4 Support)
     */
    public NotificationsFragmentSupport newSupportFragmentInstance(){
        return new NotificationsFragmentSupport();
    }

    public NotificationsFragmentSupport newSupportFragmentInstance(int layout_id){
        return NotificationsFragmentSupport.newInstance(layout_id);
    }

    private void persistSelectedStringSet(Set<String> categoriesChecked) {
        persistStringSet(SELECTED_PREFERENCE_KEY, categoriesChecked);
    }

    private void persistUnSelectedStringSet(Set<String> categoriesNotChecked){
        persistStringSet(UNSELECTED_PREFERENCE_KEY, categoriesNotChecked);
    }

    /**
     * Joins values with a trailing separator, so {"a","b"} becomes "a/b/" in set iteration order;
     * getPersistedString splits it back, and a value that itself contains "/" would come back as
     * two values.
     */
    private void persistStringSet(String setKey, Set<String> values) {
        String buffer = "";
        for (String value : values) {
            buffer += value + SEPARATOR;
        }
        if(buffer.equals(getPersistedString(setKey)))
            return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(setKey, buffer);
        // commit writes synchronously, so the stored sets are on disk before save goes on to send
        // the event.
        editor.commit();

    }

    /**
     * Call to save user selection in shared preference and MAS
     */
    public void save(Set<String> categoriesChecked, Set<String> categoriesNotChecked) {

        persistSelectedStringSet(categoriesChecked);
        //TODO: decide if we need to persist unChecked
        persistUnSelectedStringSet(categoriesNotChecked);

        // The event carries the survey id last stored by downloadNotifications or
        // isNotificationEnabled(true), or 0 if none was stored, plus the checked IDs joined with
        // commas.
        IMASEvent uniqueEvent = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_PUSH_NOTIFICATION,
                                                    true,
                                                    new String[]{"survey", "oia"})
                .addExtraParameter("survey", String.valueOf(NotificationPreferencesWrapper.getSurveyPushPush(context)))
                .addExtraParameter("oia", Utils.toString(categoriesChecked, ","));

        MASClient.MAS().sendUniqueEvent(uniqueEvent);
    }

    /**
     * Recovers notifications from MAS if needed or from file.
     * It also recovers from file if the phone has no access to internet.
     */
    public NotificationGroupsModel downloadNotifications() {

        NotificationGroupsModel notificationModel = null;
        SurveysListModel surveyListModel = null;
        // Offline, the cached file is used directly; online, the server is asked first.
        if(Utils.isConnected(context)){
            surveyListModel = calls.surveysCall(URL_BASE);
            if(surveyListModel != null && surveyListModel.getNotificationPrefPublished() != null){
                SurveysModel notificationPreference = surveyListModel.getNotificationPrefPublished();
                // Downloads only when the server's last-modified time is strictly newer than the
                // stored one, or when none is stored.
                if(wasNotificationPrefUpdated(notificationPreference.getLastModified())) {
                    notificationModel = calls.notificationsCall(URL_BASE, APP_FILE_DIR, notificationPreference);
                    // The survey id and last-modified time are stored only after a non-empty
                    // download, so a failed or empty download is tried again on the next call.
                    if(notificationModel != null && !notificationModel.getCategoriesGrouped().isEmpty()){
                        NotificationPreferencesWrapper.saveSurveyPush(context, notificationPreference.getSurvey());
                        NotificationPreferencesWrapper.saveLastModified(context,
                                                                        notificationPreference.getLastModified(),
                                                                        "dd-MM-yyyy HH:mm:ss Z");
                    }
                }
            }
        } else {
            notificationModel = readNotificationsFile();
        }

        // the lastModified didn't change or the download failed
        if(notificationModel == null && surveyListModel != null && surveyListModel.getNotificationPrefPublished() != null)
            notificationModel = readNotificationsFile();

        if (notificationModel != null){
            // Checked IDs are limited to those in the current survey, so stored IDs of categories
            // the server no longer lists are ignored.
            Set<String> notificationCheckedSet = intersect(getPersistedSelectedString(),notificationModel.getAllSurveysId());
            notificationModel.setNotificationPersisted( notificationCheckedSet);

            // Example: with checked {a}, unchecked {b} and survey IDs {a,b,c}, the known IDs are
            // {a,b} and the set computed below is {c}, the IDs the user has never answered.
            Set<String> union = union(getPersistedSelectedString(), getPersistedUnSelectedString());
            Set<String> notificationUncheckedSet = intersect(union, notificationModel.getAllSurveysId());
            notificationUncheckedSet = substract( notificationModel.getAllSurveysId(),notificationUncheckedSet);
            notificationModel.setNotificationPersisted(notificationUncheckedSet);
        }

        // Null when nothing could be downloaded or read from the cache.
        return notificationModel;
    }

    /**
     * Checks if the notification preference is checked in the MAS console
     *
     * @return true if the notification push is enabled
     */
    public boolean isNotificationEnabled(boolean forced){

        boolean hasSurveysPush;
        // Forced mode queries the server and refreshes the stored flag; a failed call or missing
        // published survey stores false, which also deletes the cached file and the stored
        // last-modified time.
        if(forced){
            SurveysListModel surveysList = calls.surveysCall(URL_BASE);
            hasSurveysPush = surveysList != null && surveysList.getNotificationPrefPublished() != null;
            NotificationPreferencesWrapper.setHasNotificationPush(context, hasSurveysPush);
            if(hasSurveysPush) {
                String surveyId = surveysList.getNotificationPrefPublished().getSurvey();
                NotificationPreferencesWrapper.saveSurveyPush(context, surveyId);
            }

        }else {
            // Otherwise reads the stored flag, false if it was never set.
            hasSurveysPush = NotificationPreferencesWrapper.hasNotificationPush(context);
        }
        return hasSurveysPush;
    }

    public String makeSurveyURL(String urlBase, String appId){
        //TODO: replace with dynamic platform
        return urlBase + "/Android/" + appId;
    }

    //region Private Methods
    private Set<String> getPersistedSelectedString() {
        return getPersistedString(SELECTED_PREFERENCE_KEY);
    }

    private Set<String> getPersistedUnSelectedString() {
        return getPersistedString(UNSELECTED_PREFERENCE_KEY);
    }

    /**
     * Returns an empty set when the key is missing or empty; split drops the trailing empty piece
     * left by the final separator.
     */
    private Set<String> getPersistedString(String prefsKey) {
        String prefsPersistedAsString = preferences.getString(prefsKey, null);
        Set<String> strSet = new HashSet<String>();
        if (!TextUtils.isEmpty(prefsPersistedAsString)) {
            String[] arrPrefsPersisted = prefsPersistedAsString.split(SEPARATOR);
            for (int i = 0; i < arrPrefsPersisted.length; i++) {
                strSet.add(arrPrefsPersisted[i]);
            }
        }
        return strSet;
    }

    private Set<String> intersect(Set<String> set1, Set<String> set2){
        Set<String> intersection = new HashSet<String>();
        for(String str:set1){
            if(set2.contains(str))
                intersection.add(str);
        }
        return intersection;
    }


    /**
     * Plain set union; the contains check before the first add does not change the result.
     */
    private Set<String> union(Set<String> oiaSelected, Set<String> oiaUnselected){
        Set<String> union = new HashSet<String>();
        for(String setString : oiaSelected){
            if(!oiaUnselected.contains(setString))
                union.add(setString);
        }
        for(String setString : oiaUnselected)
            union.add(setString);
        return union;
    }

    /**
     * Keeps the elements of the first set that are not in the second.
     */
    private Set<String> substract(Set<String> oiaSelected, Set<String> oiaUnselected){
        Set<String> substract = new HashSet<String>();
        for(String setString : oiaSelected){
            if(!oiaUnselected.contains(setString))
                substract.add(setString);
        }
        return substract;
    }

    private boolean wasNotificationPrefUpdated(Date surveyLastModifiedFromMAS){

        Date surveyLastModifiedStored = NotificationPreferencesWrapper.getLastModified(context, "dd-MM-yyyy HH:mm:ss Z");
        if (surveyLastModifiedStored == null)
            return true;

        // Equal times return false, so the same survey version is not downloaded twice.
        int compare = surveyLastModifiedFromMAS.compareTo(surveyLastModifiedStored);
        return compare > 0;
    }

    //region Utils

    private NotificationGroupsModel readNotificationsFile(){

        // Same path that NotificationCalls.saveToDisk writes to.
        String filePath = APP_FILE_DIR + "/" + Constant.MAS_NOTIFICATION_FILE;
        String responseBody = null;
        try {
            responseBody = Utils.getStringFromFile(filePath);
            return new NotificationGroupsModel(responseBody);
        } catch (IOException e) {
            // A missing file or malformed JSON is logged and the method returns null.
            Log.e(LOG_TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return null;
    }
    //endregion
}
