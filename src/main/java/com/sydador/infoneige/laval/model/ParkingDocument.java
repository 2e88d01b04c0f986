package com.sydador.infoneige.laval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a parking document: a GeoJSON feature collection of parking spots.
 */
public class ParkingDocument {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("features")
    @Expose
    private List<ParkingSpot> features;

    public List<ParkingSpot> getFeatures() {
        return features;
    }
}
