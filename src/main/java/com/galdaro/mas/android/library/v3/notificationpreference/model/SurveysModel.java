/*
 * Reads one survey description from a JSON object: file path, name, published flag, modification
 * time, survey id and type. Every key is required, since getString and getBoolean throw
 * JSONException when it is missing. The type text becomes an enum value, or null for unknown
 * types, which SurveysListModel uses to pick the push-preference survey.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.model;

import com.galdaro.mas.android.library.v3.notificationpreference.Constant;
import com.galdaro.mas.android.library.v3.notificationpreference.Utils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de datos donde se guardará toda la información referente a las notificaciones(titulo, descripci[on]
 *
 */
public class SurveysModel {

    /**
     * Pattern handed to Utils.parseString for the last_modified text.
     */
    public static final String LAST_MOFIFIED_TEMPLATE = "dd-MM-yyyy HH:mm:ss Z";
    /**
     * Bloque para captura las variables de  JSON
     */

    private static final String FILE_PATH_ATTR_JSON ="file_path";
    private static final String PUBLISHED_ATTR_JSON ="published";
    private static final String LAST_MODIFIED_ATTR_JSON = "last_modified";
    private static final String TYPE_SURVEY_ATTR_JSON = "type_survey";
    private static final String NAME_ATTR_JSON = "name";
    private static final String SURVEY_ATTR_JSON = "survey_id";

    private String mFilePath;
    private boolean mIsPublished;
    private Date mLastModified;
    private String mName;
    private String mSurvey;
    /**
     * Null when type_survey is not the push-preference text.
     */
    private Constant.MasSurveyTypes mSurveyType;


    public SurveysModel (JSONObject jsonSurveys) throws ParseException, JSONException {
        mFilePath=jsonSurveys.getString(FILE_PATH_ATTR_JSON);
        mName=jsonSurveys.getString(NAME_ATTR_JSON);

        mIsPublished=jsonSurveys.getBoolean(PUBLISHED_ATTR_JSON);
        String lastModifedString=jsonSurveys.getString(LAST_MODIFIED_ATTR_JSON);

        // The ParseException in the constructor's throws list can only come from this call, since
        // the JSON getters throw JSONException.
        mLastModified=Utils.parseString(lastModifedString,LAST_MOFIFIED_TEMPLATE);
        mSurvey=jsonSurveys.getString(SURVEY_ATTR_JSON);
        // Compared against Constant.MAS_SURVEY_TYPE_NOTIFICATION_PUSH, so the JSON text must match it exactly.
        String surveyType= jsonSurveys.getString(TYPE_SURVEY_ATTR_JSON);
        mSurveyType=stringToMasSurveyTypes(surveyType);
    }

    public Date getLastModified() {
        return mLastModified;
    }

    public void setastModified(Date surveyModified) {
        this.mLastModified = surveyModified;
    }

    public String getSurvey() {
        return mSurvey;
    }

    public void setSurvey(String survey) {
        this.mSurvey = survey;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isPublished() {
        return mIsPublished;
    }

    public void setPublished(boolean isPublished) {
        this.mIsPublished = isPublished;
    }

    public Constant.MasSurveyTypes getSurveyType() {
        return mSurveyType;
    }

    /**
     * Only the push-preference type text gives NOTIFICATION_PUSH; any other type gives null, so
     * getNotificationPrefPublished skips it.
     */
    public Constant.MasSurveyTypes stringToMasSurveyTypes(String strTypeSurvey){

        Constant.MasSurveyTypes masSurveyTypes=null;

        // equals is case-sensitive, so a value differing only in letter case also gives null.
        if(strTypeSurvey.equals(Constant.MAS_SURVEY_TYPE_NOTIFICATION_PUSH)) masSurveyTypes=Constant.MasSurveyTypes.NOTIFICATION_PUSH;

        return masSurveyTypes;
    }
}
