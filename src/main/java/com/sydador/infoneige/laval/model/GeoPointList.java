/*
 * ArrayList of GeoPoint objects made Parcelable so a whole list can travel in one Parcel.
 * writeToParcel writes it as a typed list, and the Parcel constructor reads the elements back
 * through GeoPoint.CREATOR into the new list.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GeoPointList extends ArrayList<GeoPoint> implements Parcelable {

    public GeoPointList() {
        super();
    }

    protected GeoPointList(Parcel in) {
        in.readTypedList(this, GeoPoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeoPointList> CREATOR = new Creator<GeoPointList>() {
        @Override
        public GeoPointList createFromParcel(Parcel in) {
            return new GeoPointList(in);
        }

        @Override
        public GeoPointList[] newArray(int size) {
            return new GeoPointList[size];
        }
    };
}
