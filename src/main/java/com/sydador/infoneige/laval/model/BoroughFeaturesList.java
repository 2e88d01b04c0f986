/*
 * ArrayList of BoroughFeatures that can itself be placed in a Parcel or Bundle. The list is
 * written as a typed list and read back element by element through BoroughFeatures.CREATOR.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BoroughFeaturesList extends ArrayList<BoroughFeatures> implements Parcelable {

    public BoroughFeaturesList() {
    }

    protected BoroughFeaturesList(Parcel in) {
        // readTypedList fills this list in place, so the elements go straight into the object
        // under construction.
        in.readTypedList(this, BoroughFeatures.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoroughFeaturesList> CREATOR = new Creator<BoroughFeaturesList>() {
        @Override
        public BoroughFeaturesList createFromParcel(Parcel in) {
            return new BoroughFeaturesList(in);
        }

        @Override
        public BoroughFeaturesList[] newArray(int size) {
            return new BoroughFeaturesList[size];
        }
    };
}
