/*
 * Gson model for app settings in which the JSON key isSurveyEnabled maps to surveyEnabled. The
 * flag stays false with the no-argument constructor or when the key is absent.
 */
package com.sydador.infoneige.laval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSettings {
    @SerializedName("isSurveyEnabled")
    @Expose
    private boolean surveyEnabled;

    public AppSettings() {
    }

    public AppSettings(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    public boolean isSurveyEnabled() {
        return surveyEnabled;
    }

    public void setSurveyEnabled(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }
}
