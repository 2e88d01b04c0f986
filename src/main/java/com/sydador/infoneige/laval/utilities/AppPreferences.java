/*
 * Typed wrapper over the default shared preferences for the launch count, the survey user action
 * and the time of that action. Each getter returns 0 when nothing has been stored yet, and each
 * setter writes through one shared editor and commits before returning.
 */
package com.sydador.infoneige.laval.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {


    private Context context;
    private SharedPreferences sharedPref;
    /**
     * Created once in the constructor and reused by every setter, so each call commits only the
     * single value it just put.
     */
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    public int getLaunchCount() {
        return sharedPref.getInt(AppConstants.PREF_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int launchCount) {

        editor.putInt(AppConstants.PREF_LAUNCH_COUNT, launchCount);
        // commit writes synchronously on the calling thread; its boolean success result is ignored
        // here.
        editor.commit();
    }

    public int getSurveyUserAction() {
        return sharedPref.getInt(AppConstants.PREF_SURVEY_USER_ACTION, 0);
    }

    public void setSurveyUserAction(int surveyUserAction) {

        editor.putInt(AppConstants.PREF_SURVEY_USER_ACTION, surveyUserAction);
        editor.commit();
    }

    /**
     * Read as a long under its own key; 0 means no date has been stored yet.
     */
    public long getSurveyUserActionDate() {
        return sharedPref.getLong(AppConstants.PREF_SURVEY_USER_ACTION_DATE, 0);
    }

    public void setSurveyUserActionDate(long surveyUserActionDate) {

        editor.putLong(AppConstants.PREF_SURVEY_USER_ACTION_DATE, surveyUserActionDate);
        editor.commit();
    }
}
