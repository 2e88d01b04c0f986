/*
 * Holds one borough feature with a type string, a geometry and a properties object. Gson fills it
 * from JSON keys of the same names, and as a Parcelable it can be passed between Android
 * components. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * type then geometry then properties, because a Parcel is read back in sequence. Changing one
 * without the other shifts every later read.
 */
package com.sydador.infoneige.laval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BoroughFeatures implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("geometry")
    @Expose
    private BoroughGeometry geometry;
    @SerializedName("properties")
    @Expose
    private BoroughProperties properties;

    protected BoroughFeatures(Parcel in) {
        type = in.readString();
        // Each nested object is read with its own class's loader, so the system can find that
        // class's CREATOR.
        geometry = in.readParcelable(BoroughGeometry.class.getClassLoader());
        properties = in.readParcelable(BoroughProperties.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(geometry, flags);
        dest.writeParcelable(properties, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoroughFeatures> CREATOR = new Creator<BoroughFeatures>() {
        @Override
        public BoroughFeatures createFromParcel(Parcel in) {
            return new BoroughFeatures(in);
        }

        @Override
        public BoroughFeatures[] newArray(int size) {
            return new BoroughFeatures[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BoroughGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(BoroughGeometry geometry) {
        this.geometry = geometry;
    }

    public BoroughProperties getProperties() {
        return properties;
    }

    public void setProperties(BoroughProperties properties) {
        this.properties = properties;
    }

}
