/*
 * Parses a JSON array of survey objects, given either parsed or as text, into a list of
 * SurveysModel. It then finds the first published survey of the push-preference type.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.model;

import com.galdaro.mas.android.library.v3.notificationpreference.Constant;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SurveysListModel extends ArrayList<SurveysModel> {

    /**
     * ArrayList is Serializable, so a fixed version id is declared.
     */
    private static final long serialVersionUID = -925813992625330623L;


    public SurveysListModel(JSONArray jsonSurveys) throws ParseException, JSONException {
        // Any entry that fails to parse aborts the whole constructor with its exception.
        for(int i=0;i<jsonSurveys.length();i++){
            SurveysModel surveyModel = new SurveysModel(jsonSurveys.getJSONObject(i));
            add(surveyModel);
        }
    }

    public SurveysListModel(String jsonSurveys) throws JSONException, ParseException {
        JSONArray jsonArray = new JSONArray(jsonSurveys);
        for(int i=0;i<jsonArray.length();i++){
            SurveysModel surveyModel = new SurveysModel(jsonArray.getJSONObject(i));
            add(surveyModel);
        }

    }

    public SurveysModel getNotificationPrefPublished(){

        for (SurveysModel surveysModel : this) {
            // List order decides which survey wins when several qualify. Returns null when none
            // does, including when every type text was unrecognised.
            if(surveysModel.getSurveyType()== Constant.MasSurveyTypes.NOTIFICATION_PUSH && surveysModel.isPublished()) return surveysModel;
        }

        return null;
    }
}
