package com.sydador.infoneige.laval.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GeoJSON point of a parking spot, stored as [longitude, latitude].
 */
public class ParkingSpotGeometry {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("coordinates")
    @Expose
    private double[] coordinates;

    public LatLng getLatLng() {
        return new LatLng(coordinates[1], coordinates[0]);
    }
}
