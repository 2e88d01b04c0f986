/*
 * Holds the properties of one parking spot as Gson fills them from JSON, each field bound to an
 * upper-case key through @SerializedName. Plain getters and setters expose the raw values. getTime
 * and getLocation(Locale) pick between the French and English text fields by inspecting a Locale,
 * so callers passing the device locale get the matching language without choosing a field
 * themselves.
 */
package com.sydador.infoneige.laval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class ParkingSpotProperties {

    @SerializedName("OBJECTID")
    @Expose
    private int objectId;

    @SerializedName("ARROND")
    @Expose
    private String arrond;

    @SerializedName("NBR_PLA")
    @Expose
    private int placeCount;

    @SerializedName("X")
    @Expose
    private int x;

    @SerializedName("Y")
    @Expose
    private int y;

    @SerializedName("ID_STA")
    @Expose
    private int idSta;

    @SerializedName("JURIDICTIO")
    @Expose
    private String jurisdiction;

    @SerializedName("EMPLACEMEN")
    @Expose
    private String emplacement;

    @SerializedName("LOCATION")
    @Expose
    private String location;

    @SerializedName("HEURES")
    @Expose
    private String timeFr;

    @SerializedName("HOURS")
    @Expose
    private String timeEn;

    @SerializedName("BOROUGH")
    @Expose
    private String borough;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getArrond() {
        return arrond;
    }

    public void setArrond(String arrond) {
        this.arrond = arrond;
    }

    public int getPlaceCount() {
        return placeCount;
    }

    public void setPlaceCount(int placeCount) {
        this.placeCount = placeCount;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getIdSta() {
        return idSta;
    }

    public void setIdSta(int idSta) {
        this.idSta = idSta;
    }

    public String getJurisdiction() {
        return jurisdiction;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public String getEmplacement() {
        return emplacement;
    }

    public void setEmplacement(String emplacement) {
        this.emplacement = emplacement;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeFr() {
        return timeFr;
    }

    public void setTimeFr(String timeFr) {
        this.timeFr = timeFr;
    }

    public String getTimeEn() {
        return timeEn;
    }

    public void setTimeEn(String timeEn) {
        this.timeEn = timeEn;
    }

    public String getBorough() {
        return borough;
    }

    public void setBorough(String borough) {
        this.borough = borough;
    }

    /**
     * Returns timeFr when the locale string contains "fr", so fr and fr_CA both give French, while
     * en_US or any other locale gives timeEn. language must not be null, and the result is null if
     * the chosen field was never set.
     */
    public String getTime(Locale language) {
        String stringToDisplay = "";

        if (language.toString().contains(Locale.FRENCH.toString())) {
            stringToDisplay = getTimeFr();

        } else {
            stringToDisplay = getTimeEn();

        }

        return stringToDisplay;
    }

    /**
     * Uses the same French test as getTime but returns emplacement for French and location
     * otherwise, e.g. fr_CA gives emplacement. Unlike the no-argument getLocation, this overload
     * chooses by language.
     */
    public String getLocation(Locale language) {
        String stringToDisplay = "";

        if (language.toString().contains(Locale.FRENCH.toString())) {
            stringToDisplay = emplacement;

        } else {
            stringToDisplay = location;

        }

        return stringToDisplay;
    }
}
