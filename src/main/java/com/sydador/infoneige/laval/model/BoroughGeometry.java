/*
 * Holds the geometry of a borough sector feature. Gson fills it from the JSON keys type and
 * coordinates, and it travels between components as a Parcelable. The coordinates array is written
 * and read as one Serializable value, and the parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GeoJSON polygon of a borough sector: rings of [longitude, latitude] points.
 */
public class BoroughGeometry implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("coordinates")
    @Expose
    private Double[][][] coordinates;

    /**
     * Reads type first and then coordinates, matching writeToParcel. Changing the order on one
     * side without the other would break unparcelling.
     */
    protected BoroughGeometry(Parcel in) {
        type = in.readString();
        coordinates = (Double[][][]) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeSerializable(coordinates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoroughGeometry> CREATOR = new Creator<BoroughGeometry>() {
        @Override
        public BoroughGeometry createFromParcel(Parcel in) {
            return new BoroughGeometry(in);
        }

        @Override
        public BoroughGeometry[] newArray(int size) {
            return new BoroughGeometry[size];
        }
    };

    public Double[][][] getCoordinates() {
        return coordinates;
    }
}
