package com.sydador.infoneige.laval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a sector file from the assets: a GeoJSON feature collection of borough sectors.
 */
public class City {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("features")
    @Expose
    private BoroughFeaturesList features;

    public BoroughFeaturesList getFeatures() {
        return features;
    }
}
