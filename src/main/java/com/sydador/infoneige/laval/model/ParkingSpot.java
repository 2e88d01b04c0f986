/*
 * Gson model for one parking spot feature that maps the JSON keys type, geometry and properties to
 * a type string and nested geometry and properties objects. Unlike BoroughFeatures it does not
 * implement Parcelable, so it cannot be put into a Bundle as a parcel.
 */
package com.sydador.infoneige.laval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingSpot {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("geometry")
    @Expose
    private ParkingSpotGeometry geometry;
    @SerializedName("properties")
    @Expose
    private ParkingSpotProperties properties;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ParkingSpotGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(ParkingSpotGeometry geometry) {
        this.geometry = geometry;
    }

    public ParkingSpotProperties getProperties() {
        return properties;
    }

    public void setProperties(ParkingSpotProperties properties) {
        this.properties = properties;
    }

}
