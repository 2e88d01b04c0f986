/*
 * Carries the name of a borough sector. Gson sets it from the name key, and it is parcelled as a
 * single string, so it can be passed in an Intent or a Bundle.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Properties of a borough sector feature.
 */
public class BoroughProperties implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Reads back the single string that writeToParcel writes. Any new field must be added to both
     * methods in the same order.
     */
    protected BoroughProperties(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoroughProperties> CREATOR = new Creator<BoroughProperties>() {
        @Override
        public BoroughProperties createFromParcel(Parcel in) {
            return new BoroughProperties(in);
        }

        @Override
        public BoroughProperties[] newArray(int size) {
            return new BoroughProperties[size];
        }
    };

    public String getName() {
        return name;
    }
}
