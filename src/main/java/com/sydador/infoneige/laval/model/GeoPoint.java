/*
 * Holds one latitude/longitude pair and moves it through an Android Parcel. Both writeToParcel and
 * the Parcel constructor use the order latitude then longitude, so a point read back through
 * CREATOR has the values it was written with.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One latitude/longitude point, parcelled as an element of GeoPointList.
 */
public class GeoPoint implements Parcelable {

    private double latitude;
    private double longitude;

    /**
     * This is the only constructor, so points come from CREATOR reading a parcel. The reads must
     * stay in the order writeToParcel writes.
     */
    protected GeoPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
